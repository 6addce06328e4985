package com.ralsadex.filemanager.logic.model.events;

/**
 * The media scan asks the pages to reload (type 0).
 */
public class ScannerAction {

    private String mEvent;

    private int mType;

    public ScannerAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
