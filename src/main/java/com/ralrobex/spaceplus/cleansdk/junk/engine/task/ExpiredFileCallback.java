/*
 * Collects old files for items scanned by folder age. Each expired path reported by
 * scanExpiredFiles is appended to the CacheInfo's clean-time list, so the later clean deletes only
 * those files.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.FileScanUtils;

/**
 * Adds each old file of an age-based folder item to its clean list (file items get theirs from the
 * scan's output list).
 */
class ExpiredFileCallback implements FileScanUtils.ExpiredCallback {
    private final boolean mNeedClean;
    private final CacheInfo mInfo;

    ExpiredFileCallback(CacheScanTask task, boolean needClean, CacheInfo info) {
        mNeedClean = needClean;
        mInfo = info;
    }

    @Override
    public void onExpiredFile(String path, long fileSize) {
        // Nothing is added when needClean is false or the item is a File, so a File item's paths
        // are not listed twice.
        if (mNeedClean && mInfo.getFileType() != BaseJunkBean.FileType.File) {
            mInfo.appendCleanTimeFileList(path);
        }
    }
}
