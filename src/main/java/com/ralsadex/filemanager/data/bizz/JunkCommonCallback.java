/*
 * Gives an empty body to every CleanCallback method, so a listener passed to JunkManager.register
 * can extend this class and override only the events it handles. Any event that is not overridden
 * is simply ignored.
 */
package com.ralsadex.filemanager.data.bizz;

import com.ralrobex.spaceplus.cleansdk.junk.cleanmgr.CleanCallback;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;

import java.util.List;

/**
 * A CleanCallback that does nothing; listeners override what they need.
 */
public class JunkCommonCallback implements CleanCallback {
    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanNewDir(String dirName) {
    }

    @Override
    public void onScanProgress(int curProgress) {
    }

    @Override
    public void onUpdateCheckedSize(long checkedSize) {
    }

    @Override
    public void onScanEnd(boolean needUpGrade, List<JunkModel> modelList, long total, long checkSize, long junkCount) {
    }

    @Override
    public void onNeedNotClean() {
    }

    @Override
    public void onCleanStart() {
    }

    @Override
    public void onCleanEnd(long cleanedSize) {
    }
}
