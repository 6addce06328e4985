/*
 * Fixed once built; the path list given to the first constructor is kept by reference, not copied.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One item handed to the clean engine: the junk bean, the paths to delete and its clean-file flag.
 */
public class JunkCleanItemInfo {
    private final BaseJunkBean mJunkItem;
    private final List<String> mPathList;
    private final int mCleanFileFlag;

    public JunkCleanItemInfo(BaseJunkBean junkItem, List<String> pathList, int cleanFileFlag) {
        mJunkItem = junkItem;
        mPathList = pathList;
        mCleanFileFlag = cleanFileFlag;
    }

    /**
     * A scanned cache item: its listed files for file items and age-based items (the expired ones),
     * else its folder.
     */
    public JunkCleanItemInfo(CacheInfo info) {
        // Copying the file list keeps later appends to the CacheInfo out of the delete list; a
        // folder item gets an unmodifiable one-path list, and a file item with no listed files an
        // empty list.
        this(info, info.getFileType() == BaseJunkBean.FileType.File || info.getCleanTime() > 0
                ? new ArrayList<>(info.getCleanTimeFileList())
                : Collections.singletonList(info.getFilePath()), info.getCleanFileFlag());
    }

    public BaseJunkBean getJunkItem() {
        return mJunkItem;
    }

    public List<String> getPathList() {
        return mPathList;
    }

    public int getCleanFileFlag() {
        return mCleanFileFlag;
    }
}
