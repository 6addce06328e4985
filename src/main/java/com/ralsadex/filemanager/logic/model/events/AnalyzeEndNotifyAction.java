package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted when a junk analysis has ended.
 */
public class AnalyzeEndNotifyAction {

    private String mEvent;

    public AnalyzeEndNotifyAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }
}
