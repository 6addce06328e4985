package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted on action_all_sdcard_info_prepared when the infos of every card are gathered.
 */
public class AllSDCardInfoPreparedAction {

    private String mEvent;

    public AllSDCardInfoPreparedAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }
}
