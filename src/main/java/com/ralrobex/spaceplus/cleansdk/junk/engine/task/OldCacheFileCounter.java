/*
 * Scan callback that, on top of the base handling, collects files older than the cache's clean
 * time into cleanStats and reports each file's size as progress. cleanStats must have at least two
 * slots: index 0 sums bytes and index 1 counts files.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.junk.engine.FileScanCallback;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;

import java.io.File;

class OldCacheFileCounter extends FileScanCallback {
    final CacheScanTask scanTask;
    final boolean checkCleanTime;
    final CacheInfo cacheInfo;

    final long[] cleanStats;


    OldCacheFileCounter(CacheScanTask scanTask, boolean checkCleanTime,
                        CacheInfo cacheInfo, long[] cleanStats) {
        this.scanTask = scanTask;
        this.checkCleanTime = checkCleanTime;
        this.cacheInfo = cacheInfo;
        this.cleanStats = cleanStats;
    }

    @Override
    public void onFileScanned(String path, long fileSize, int calcSize, int scanType,
                              int dateModified) {
        super.onFileScanned(path, fileSize, calcSize, scanType, dateModified);
        if (checkCleanTime) {
            long age = System.currentTimeMillis() - new File(path).lastModified();
            // The threshold is the clean time in days turned into milliseconds, and 24L makes the
            // product a long. For example, 3 days gives 259,200,000 ms. File.lastModified returns
            // 0 for a file it cannot read, which makes age equal to the whole current time.
            if (age > cacheInfo.getCleanTime() * 24L * 60 * 60 * 1000) {
                cleanStats[0] += fileSize;
                cleanStats[1]++;
                cacheInfo.appendCleanTimeFileList(path);
            }
        }
        if (fileSize > 0 && scanTask.progressListener != null) {
            scanTask.progressListener.notifyProgress(7, 0, 0, fileSize);
        }
    }
}
