/*
 * Scan callbacks pass directories, progress and sizes; onScanEnd carries the result list with
 * totals and an upgrade flag, and clean callbacks bracket the clean.
 */
package com.ralrobex.spaceplus.cleansdk.junk.cleanmgr;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;

import java.util.List;

/**
 * What a junk scan and clean report to their screens.
 */
public interface CleanCallback {

    void onScanStart();

    void onScanNewDir(String dir);

    void onScanProgress(int progress);

    void onUpdateCheckedSize(long checkedSize);

    void onScanEnd(boolean needUpGrade, List<JunkModel> modelList, long total, long checkSize, long junkCount);

    void onNeedNotClean();

    void onCleanStart();

    void onCleanEnd(long cleanedSize);
}
