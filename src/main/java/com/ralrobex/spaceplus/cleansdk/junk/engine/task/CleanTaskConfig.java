/*
 * Holds one immutable int of JunkCleanTask FLAG_* bits, which getFileFlags returns unchanged.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

/**
 * The flags of a clean's tasks (JunkCleanTask's FLAG_* bits).
 */
public class CleanTaskConfig {
    private final int mFileFlags;

    public CleanTaskConfig(int fileFlags) {
        mFileFlags = fileFlags;
    }

    public int getFileFlags() {
        return mFileFlags;
    }
}
