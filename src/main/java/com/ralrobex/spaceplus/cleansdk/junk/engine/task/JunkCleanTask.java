/*
 * Deletes an item's paths depth-first under a TaskControl. startTask runs each path through
 * delete, which empties folders before trying to remove them. Each removed file adds its length to
 * a running total that getCleanedSize reads. Only a stop makes startTask return false; failed
 * deletions are passed over.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.BaseTask;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;

import java.io.File;
import java.util.List;

/**
 * Deletes one item's paths. A path that is a file is deleted; a folder is emptied as the flags say.
 * Each deleted file is reported as event 2 (obj = its path) when FLAG_REPORT is set.
 */
public class JunkCleanTask extends BaseTask {
    /** Delete files. */
    public static final int FLAG_FILES = 0x1;
    /** Delete sub-folders left empty. */
    public static final int FLAG_SUB_FOLDERS = 0x2;
    /** Delete the item's own folder when left empty. */
    public static final int FLAG_ROOT_FOLDER = 0x4;
    /** Report each deleted file. */
    public static final int FLAG_REPORT = 0x8;
    /**
     * Equals 0xB: files and emptied sub-folders go, but the item's own folder stays.
     */
    public static final int DEFAULT_FLAGS = FLAG_FILES | FLAG_SUB_FOLDERS | FLAG_REPORT;

    private final int mFileFlags;
    private final List<String> mPaths;
    private final JunkCleanItemInfo mItemInfo;
    private long mCleanedSize;

    public JunkCleanTask(int fileFlags, List<String> paths, JunkCleanItemInfo itemInfo, int cleanFileFlag,
                         BaseJunkBean.FileType fileType, long size) {
        mFileFlags = fileFlags;
        mPaths = paths;
        mItemInfo = itemInfo;
    }

    public JunkCleanTask(List<String> paths, JunkCleanItemInfo itemInfo, int cleanFileFlag,
                         BaseJunkBean.FileType fileType, long size) {
        this(DEFAULT_FLAGS, paths, itemInfo, cleanFileFlag, fileType, size);
    }

    @Override
    public boolean startTask(TaskControl control) {
        if (mPaths == null) {
            return false;
        }
        for (String path : mPaths) {
            // A false here means the control stopped, and the remaining paths are left untouched.
            if (!delete(new File(path), true, control)) {
                return false;
            }
        }
        return true;
    }

    /** False once the control stopped. */
    private boolean delete(File file, boolean root, TaskControl control) {
        if (control != null && control.isStopped()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first, because a folder that still holds entries cannot be
                    // deleted.
                    if (!delete(child, false, control)) {
                        return false;
                    }
                }
            }
            // The top-level path uses FLAG_ROOT_FOLDER and every deeper folder uses
            // FLAG_SUB_FOLDERS. The delete result is ignored, so a folder that kept a file simply
            // stays.
            if ((mFileFlags & (root ? FLAG_ROOT_FOLDER : FLAG_SUB_FOLDERS)) != 0) {
                file.delete();
            }
        } else if ((mFileFlags & FLAG_FILES) != 0) {
            // The length is read before deleting, since a deleted file reports length 0.
            long length = file.length();
            // A path that does not exist also lands here. Its delete fails, and nothing is counted
            // or reported.
            if (file.delete()) {
                mCleanedSize += length;
                if ((mFileFlags & FLAG_REPORT) != 0 && progressListener != null) {
                    progressListener.onScanEvent(2, 0, 0, file.getPath());
                }
            }
        }
        return true;
    }

    public long getCleanedSize() {
        return mCleanedSize;
    }

    public JunkCleanItemInfo getItemInfo() {
        return mItemInfo;
    }

    @Override
    public String getLogTag() {
        return JunkCleanTask.class.getSimpleName();
    }
}
