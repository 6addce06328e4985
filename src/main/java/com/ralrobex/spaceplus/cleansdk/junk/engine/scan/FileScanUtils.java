/*
 * Walks file trees recursively for the scanners. walk does the depth-first visit and the size
 * counting that scanExpiredFiles and CacheDirScanner build on: a Visitor decides per file whether
 * to go on, and a ScanTimeoutMonitor is polled at every node. scanTempFiles walks on its own, with
 * a depth limit and a StopCallback instead of a monitor.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.scan;

import java.io.File;
import java.util.List;

public class FileScanUtils {

    /** Told of each file a walk meets; false ends the walk. */
    interface Visitor {
        boolean onFile(File file, long length);
    }

    public interface ProgressCallback {
        void onProgress(long fileSize);
    }

    public interface ExpiredCallback {
        void onExpiredFile(String path, long fileSize);
    }

    public interface StopCallback {
        boolean isStopped();
    }

    /**
     * File.listFiles gives null, not an empty array, when the path is not a folder or cannot be
     * listed.
     */
    public static File[] listFiles(String path) {
        return new File(path).listFiles();
    }

    /**
     * Walks a file or folder tree, adding to size (nullable) [bytes, folders, files]. False when the
     * walk was cut short: stopped, timed out, or a path could not be read.
     */
    static boolean walk(File file, long[] size, ScanTimeoutMonitor monitor, Visitor visitor) {
        // This check runs before every node, files included, so a stop ends the walk within one
        // node.
        if (monitor != null && monitor.shouldStop()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An unreadable folder counts as cut short and adds nothing to size, not even itself.
            if (children == null) {
                return false;
            }
            if (size != null) {
                // The folder is counted before its children, so a root with two empty sub-folders
                // leaves size[1] at 3.
                size[1]++;
            }
            for (File child : children) {
                // The first child that fails ends the whole walk, and later siblings are never
                // visited.
                if (!walk(child, size, monitor, visitor)) {
                    return false;
                }
            }
            return true;
        }
        // A missing path, or one that is neither file nor folder, also reports the walk as cut
        // short.
        if (!file.isFile()) {
            return false;
        }
        long length = file.length();
        if (size != null) {
            size[0] += length;
            size[2]++;
        }
        return visitor.onFile(file, length);
    }

    /**
     * Walks the paths. With needClean, files older than cleanTime days add to expired [bytes, count],
     * to expiredOut and to fileCb. Returns "untouched": true when a walk was cut short.
     */
    public static boolean scanExpiredFiles(List<String> paths, boolean calcSize, final boolean needClean, int cleanTime,
                                           long[] size, final long[] expired, ScanTimeoutMonitor monitor,
                                           final List<String> expiredOut, final ProgressCallback progress,
                                           final ExpiredCallback fileCb) {
        // The 24L makes the product long. With cleanTime = 30 it is 2,592,000,000 ms, which is
        // past the int maximum of 2,147,483,647.
        final long cutoff = System.currentTimeMillis() - cleanTime * 24L * 60 * 60 * 1000;
        boolean untouched = false;
        for (String path : paths) {
            // Every path is walked even after an earlier one was cut short, and |= keeps untouched
            // true once it is set. Without calcSize, size is passed as null and stays unchanged.
            untouched |= !walk(new File(path), calcSize ? size : null, monitor, new Visitor() {
                @Override
                public boolean onFile(File file, long length) {
                    if (progress != null && length > 0) {
                        progress.onProgress(length);
                    }
                    // The test is strictly older, so a file modified exactly at the cutoff is
                    // kept.
                    if (needClean && file.lastModified() < cutoff) {
                        expired[0] += length;
                        expired[1]++;
                        if (expiredOut != null) {
                            expiredOut.add(file.getPath());
                        }
                        if (fileCb != null) {
                            fileCb.onExpiredFile(file.getPath(), length);
                        }
                    }
                    return true;
                }
            });
        }
        return untouched;
    }

    /**
     * True when the tree, down to depth levels, holds no file longer than 0 bytes.
     */
    public static boolean scanTempFiles(String path, int depth, StopCallback cb, Object unusedA, Object unusedB) {
        // A missing or unreadable folder answers true, as an empty one does.
        File[] children = listFiles(path);
        if (children == null) {
            return true;
        }
        for (File child : children) {
            if (cb != null && cb.isStopped()) {
                // A stop answers true, the same answer as an empty tree.
                return true;
            }
            // At depth 1 only the folder's own files are checked, and sub-folders are entered only
            // while depth > 1. With depth 2, files in path and in its direct sub-folders count,
            // and deeper folders are ignored.
            if (child.isDirectory() ? depth > 1 && !scanTempFiles(child.getPath(), depth - 1, cb, null, null)
                    : child.length() > 0) {
                return false;
            }
        }
        return true;
    }
}
