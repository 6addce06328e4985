/*
 * A plain holder for one safe box file id, set through the constructor or the setter; with the
 * no-argument constructor the id stays null until it is set.
 */
package com.ralsadex.safebox.bean;

/**
 * A file kept in the safe box. Its id tells the original path (see FileIdHelper.parseId).
 */
public class SafeBoxFile {

    private String mSafeFileId;

    public SafeBoxFile() {
    }

    public SafeBoxFile(String safeFileId) {
        mSafeFileId = safeFileId;
    }

    public String getSafeFileId() {
        return mSafeFileId;
    }

    public void setSafeFileId(String safeFileId) {
        mSafeFileId = safeFileId;
    }
}
