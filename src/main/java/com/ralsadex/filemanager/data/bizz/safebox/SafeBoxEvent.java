/*
 * A mutable bean describing one step of a safe box operation for bus receivers. The two-argument
 * constructor leaves the file null and the percent 0, which suits steps that carry neither. The
 * four-argument one chains to it and then sets both. The m-prefixed getters and setters only read
 * and write these fields.
 */
package com.ralsadex.filemanager.data.bizz.safebox;

import com.ralsadex.safebox.bean.SafeBoxFile;

/**
 * Progress of a safe box operation, posted on safe_box_action. The operation type is "encrypt";
 * the action type is "progress" (with a percent), "error" or "success" (with the file) and
 * "complete".
 */
public class SafeBoxEvent {

    private String mOperationType;
    private String mActionType;
    private SafeBoxFile mFile;
    /**
     * Set only through the four-argument constructor or setmPercent; otherwise it stays 0.
     */
    private int mPercent;

    public SafeBoxEvent(String operationType, String actionType) {
        mOperationType = operationType;
        mActionType = actionType;
    }

    public SafeBoxEvent(String operationType, String actionType, SafeBoxFile file, int percent) {
        this(operationType, actionType);
        mFile = file;
        mPercent = percent;
    }

    public String getmOperationType() {
        return mOperationType;
    }

    public void setmOperationType(String operationType) {
        mOperationType = operationType;
    }

    public String getmActionType() {
        return mActionType;
    }

    public void setmActionType(String actionType) {
        mActionType = actionType;
    }

    public SafeBoxFile getmFile() {
        return mFile;
    }

    public void setmFile(SafeBoxFile file) {
        mFile = file;
    }

    public int getmPercent() {
        return mPercent;
    }

    public void setmPercent(int percent) {
        mPercent = percent;
    }
}
