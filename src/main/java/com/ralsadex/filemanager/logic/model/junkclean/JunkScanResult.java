/*
 * Immutable once built: the constructor takes the group list and both byte totals, and the getters
 * only return them. The list is kept as passed, not copied, so later edits to it show here.
 */
package com.ralsadex.filemanager.logic.model.junkclean;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkGroupTitle;

import java.util.List;

/**
 * The grouped result of a junk scan with its total and checked sizes.
 */
public class JunkScanResult {
    private List<JunkGroupTitle> mGroupList;
    private long mTotalSize;
    private long mCheckedSize;

    public JunkScanResult(List<JunkGroupTitle> groupList, long totalSize, long checkedSize) {
        mGroupList = groupList;
        mTotalSize = totalSize;
        mCheckedSize = checkedSize;
    }

    public List<JunkGroupTitle> getGroupList() {
        return mGroupList;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getCheckedSize() {
        return mCheckedSize;
    }
}
