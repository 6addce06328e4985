/*
 * Carries a type code that defaults to 0, the reload request, when setType is never called.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * The media scan asks the pages to reload (type 0).
 */
public class ScannerAction extends BusAction {

    private int mType;

    public ScannerAction(String event) {
        super(event);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
