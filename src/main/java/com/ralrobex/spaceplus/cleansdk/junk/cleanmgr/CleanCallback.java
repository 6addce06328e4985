package com.ralrobex.spaceplus.cleansdk.junk.cleanmgr;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;

import java.util.List;

/**
 * Listener of a junk scan and a junk clean. Every call arrives on the main thread.
 */
public interface CleanCallback {
    void onScanStart();

    void onScanNewDir(String dirName);

    void onScanProgress(int curProgress);

    void onUpdateCheckedSize(long checkedSize);

    /**
     * The scan found junk. checkSize and junkCount cover the checked items only.
     */
    void onScanEnd(boolean needUpGrade, List<JunkModel> modelList, long total, long checkSize, long junkCount);

    /**
     * The scan found nothing to clean.
     */
    void onNeedNotClean();

    void onCleanStart();

    void onCleanEnd(long cleanedSize);
}
