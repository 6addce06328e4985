/*
 * A mutable bean with four independent fields set after construction: whether selection mode is
 * on, the selected count, and the all-selected and clear-all flags. Unset flags read false and the
 * count reads 0, so a receiver can't tell an unset count from zero selected. The same class
 * travels in both directions, told apart only by the event string.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Selection state of the storage page, posted to the main screen (and back).
 */
public class FileOperaionAction extends BusAction {

    private boolean mEnterSelectStatus;
    private int mFileSelectedCounts;
    private boolean mSelectedAllFiles;
    private boolean mClearAllSelectedFiles;

    public FileOperaionAction(String event) {
        super(event);
    }

    public boolean isEnterSelectStatus() {
        return mEnterSelectStatus;
    }

    public void setEnterSelectStatus(boolean enterSelectStatus) {
        mEnterSelectStatus = enterSelectStatus;
    }

    public int getFileSelectedCounts() {
        return mFileSelectedCounts;
    }

    public void setFileSelectedCounts(int fileSelectedCounts) {
        mFileSelectedCounts = fileSelectedCounts;
    }

    public boolean isSelectedAllFiles() {
        return mSelectedAllFiles;
    }

    public void setSelectedAllFiles(boolean selectedAllFiles) {
        mSelectedAllFiles = selectedAllFiles;
    }

    public boolean isClearAllSelectedFiles() {
        return mClearAllSelectedFiles;
    }

    public void setClearAllSelectedFiles(boolean clearAllSelectedFiles) {
        mClearAllSelectedFiles = clearAllSelectedFiles;
    }

    @Override
    public String toString() {
        // Lists the event and all four fields, which makes an action readable in log output.
        return "FileOperaionAction{" + getEvent() + ", enter=" + mEnterSelectStatus + ", counts=" + mFileSelectedCounts
                + ", all=" + mSelectedAllFiles + ", clear=" + mClearAllSelectedFiles + "}";
    }
}
