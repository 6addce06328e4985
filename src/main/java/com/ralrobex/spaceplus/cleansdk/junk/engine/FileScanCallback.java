/*
 * Counts media files by extension and lists each one while the limit allows.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Sorts each scanned file into video, image or audio by its extension's MIME type.
 */
public class FileScanCallback extends FileCounter {

    @Override
    public void onFileScanned(String path, long fileSize, int calcSize, int scanType, int dateModified) {
        // Only the text after the last dot counts: "a.tar.gz" looks up "gz", and a path with no
        // dot is skipped.
        int dot = path.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        if (mime == null) {
            return;
        }
        if (mime.startsWith("video/")) {
            mVideoCount++;
        } else if (mime.startsWith("image/")) {
            mImageCount++;
        } else if (mime.startsWith("audio/")) {
            mAudioCount++;
        } else {
            return;
        }
        // Counting goes on after the list is full: with limit 2, a third image raises the image
        // count to 3 but is not listed.
        if (mLimit < 0 || mMediaList.size() < mLimit) {
            mMediaList.add(path);
        }
    }
}
