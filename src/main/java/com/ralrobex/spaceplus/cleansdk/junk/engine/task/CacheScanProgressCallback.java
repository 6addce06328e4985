/*
 * Forwards each measured file length to the owning CacheScanTask's progressListener. It reads that
 * field on every call, so a listener set or cleared later is seen.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.FileScanUtils;

/**
 * Reports each measured file to the scan's listener as event 7.
 */
class CacheScanProgressCallback implements FileScanUtils.ProgressCallback {
    private final CacheScanTask mTask;

    CacheScanProgressCallback(CacheScanTask task) {
        mTask = task;
    }

    @Override
    public void onProgress(long fileSize) {
        if (mTask.progressListener != null) {
            mTask.progressListener.notifyProgress(7, 0, 0, fileSize);
        }
    }
}
