/*
 * Adds getmEvent, another name for getEvent; the event string itself says show or hide.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted on action_bar_state_change; the event is action_bar_state_show or action_bar_state_hide.
 */
public class ToolbarAction extends BusAction {

    public ToolbarAction(String event) {
        super(event);
    }

    public String getmEvent() {
        return getEvent();
    }
}
