/*
 * Carries nothing beyond its event name; receivers act on the event alone.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted on action_all_sdcard_info_prepared when the infos of every card are gathered.
 */
public class AllSDCardInfoPreparedAction extends BusAction {

    public AllSDCardInfoPreparedAction(String event) {
        super(event);
    }
}
