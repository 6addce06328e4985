/*
 * Base of the callback a directory walk calls once per file: subclasses decide how onFileScanned
 * counts, and the getters read the results afterwards.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the video, image and audio files a directory walk reports, and lists them up to a limit
 * (-1: no limit).
 */
public abstract class FileCounter {
    /**
     * Subclasses compare the list size against this; FileScanCallback treats any negative value as
     * no limit.
     */
    protected int mLimit = -1;
    protected int mVideoCount;
    protected int mImageCount;
    protected int mAudioCount;
    protected final List<String> mMediaList = new ArrayList<>();

    public abstract void onFileScanned(String path, long fileSize, int calcSize, int scanType, int dateModified);

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public int getAudioCount() {
        return mAudioCount;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getMediaList() {
        return mMediaList;
    }
}
