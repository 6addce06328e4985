/*
 * Measures cache folders on top of FileScanUtils walks. scanDir feeds each file to a FileCounter,
 * scanPaths hands age-based collection to scanExpiredFiles, and checkFileCount tells whether a
 * tree passes a file count. Both scan methods write untouch[0] as "cut short", but their return
 * values differ: scanDir returns true when its walk finished, while scanPaths returns true when a
 * walk was cut short.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.scan;

import com.ralrobex.spaceplus.cleansdk.junk.engine.FileCounter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;

import java.io.File;
import java.util.List;

/**
 * Measures cache folders: size = [bytes, folders (the root counts), files].
 */
public class CacheDirScanner {

    /**
     * Walks the folder and hands each file to the counter. untouch[0] tells the walk was cut short.
     */
    public boolean scanDir(String path, long[] size, ScanTimeoutMonitor monitor, final FileCounter counter,
                           long[] mediaSize, Object unused, boolean[] untouch) {
        boolean done = FileScanUtils.walk(new File(path), size, monitor, new FileScanUtils.Visitor() {
            @Override
            public boolean onFile(File file, long length) {
                // The last argument is the modification time in whole seconds, truncated by the
                // int cast.
                counter.onFileScanned(file.getPath(), length, 1, 0, (int) (file.lastModified() / 1000));
                return true;
            }
        });
        untouch[0] = !done;
        return done;
    }

    /**
     * Measures the paths and, with needClean, collects their files older than cleanTime days.
     * Returns "untouched".
     */
    public boolean scanPaths(List<String> paths, BaseJunkBean.FileType fileType, boolean calcSize, boolean needClean,
                             int cleanTime, long[] size, long[] expired, ScanTimeoutMonitor monitor,
                             List<String> expiredOut, FileScanUtils.ProgressCallback progress, long[] mediaSize,
                             boolean[] untouch) {
        // Passes no ExpiredCallback, so expired files reach the caller only through expired and
        // expiredOut.
        untouch[0] = FileScanUtils.scanExpiredFiles(paths, calcSize, needClean, cleanTime, size, expired, monitor,
                expiredOut, progress, null);
        return untouch[0];
    }

    /** True when the folder tree holds more than n files. */
    public static boolean checkFileCount(ScanTimeoutMonitor monitor, String path, final int n) {
        final int[] count = {0};
        FileScanUtils.walk(new File(path), null, monitor, new FileScanUtils.Visitor() {
            @Override
            public boolean onFile(File file, long length) {
                // The walk stops at the (n+1)-th file. With n = 3, files one to three go on, the
                // fourth returns false and leaves count at 4, so the answer is true without
                // walking the rest.
                return ++count[0] <= n;
            }
        });
        // If the monitor or an unreadable folder cuts the walk short, count can stay at or below
        // n, and the answer is false.
        return count[0] > n;
    }
}
