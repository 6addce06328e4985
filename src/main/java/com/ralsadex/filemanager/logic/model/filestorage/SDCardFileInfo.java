/*
 * Adds a card's total and free byte counts and a removable flag to the base file entry. The
 * storage list shows these as free of total, formatted by ToolsUtil.convertStorage, and skips the
 * checkbox and file details used for ordinary rows.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

/**
 * A storage card as a row of the storage page: its root path, name and capacity.
 */
public class SDCardFileInfo extends FileInfo {

    private long mTotalSize;
    private long mFreeSize;
    private boolean mRemovable;

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public long getFreeSize() {
        return mFreeSize;
    }

    public void setFreeSize(long freeSize) {
        mFreeSize = freeSize;
    }

    public boolean isRemovable() {
        return mRemovable;
    }

    public void setRemovable(boolean removable) {
        mRemovable = removable;
    }
}
