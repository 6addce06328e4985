package com.ralsadex.safebox.bean;

import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;

/**
 * One file in the safe box: its id (from which FileIdHelper.parseId gives the original path) and
 * where it lies now.
 */
public class SafeBoxFile {

    private final String mSafeFileId;
    private final String mSafePath;

    public SafeBoxFile(String safeFileId, String safePath) {
        mSafeFileId = safeFileId;
        mSafePath = safePath;
    }

    public String getSafeFileId() {
        return mSafeFileId;
    }

    public String getSafePath() {
        return mSafePath;
    }

    public String getOriginalPath() {
        return FileIdHelper.parseId(mSafeFileId);
    }
}
