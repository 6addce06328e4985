package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted on action_bar_state_change; the event is action_bar_state_show or action_bar_state_hide.
 */
public class ToolbarAction {

    private String mEvent;

    public ToolbarAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }

    public String getmEvent() {
        return mEvent;
    }
}
