/*
 * Carries only the type code. It stays 0, which matches none of the listed codes, until setType is
 * called.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * A file operation succeeded: 1 rename, 2 copy, 3 move, 4 delete, 5 delete on another page, 6 added to the safe box.
 */
public class FileOperationSuccessNotifyAction extends BusAction {

    private int mType;

    public FileOperationSuccessNotifyAction(String event) {
        super(event);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
