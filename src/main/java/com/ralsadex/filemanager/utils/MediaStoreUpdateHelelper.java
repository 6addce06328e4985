/*
 * Keeps the media provider's external Files table in line with file operations. Removed paths are
 * deleted by their DATA column, either on the caller's thread or on a new thread that gives no
 * completion signal. Added paths are walked recursively, and each entry is broadcast to the media
 * scanner.
 */
package com.ralsadex.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the media provider in step with file operations: rows of removed paths (and of everything
 * under a removed folder) are deleted, added paths (and all under an added folder) are handed to the
 * media scanner.
 */
public class MediaStoreUpdateHelelper {

    public static String[] getPathArray(List<FileInfo> fileInfos) {
        String[] paths = new String[fileInfos.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = fileInfos.get(i).getPath();
        }
        return paths;
    }

    public static void deleteFileInfoFromMediaStoreASync(final String[] paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFileInfoFromMediaStore(paths);
            }
        }).start();
    }

    public static void deleteFileInfoFromMediaStore(String[] paths) {
        for (String path : paths) {
            // The second condition matches everything below a folder: for "/sdcard/a" (length 9),
            // the first 10 characters must equal "/sdcard/a/", so "/sdcard/ab" is left alone.
            BaseApplication.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=? OR substr(" + MediaStore.Files.FileColumns.DATA + ",1,?)=?",
                    new String[]{path, String.valueOf(path.length() + 1), path + "/"});
        }
    }

    public static void rescanAddedFileForMediaStore(Context context, ArrayList<String> paths) {
        if (paths != null) {
            // A null list does nothing.
            rescanAddedFileForMediaStore(context, paths.toArray(new String[paths.size()]));
        }
    }

    /** Scans each path, and everything under a folder. */
    public static void rescanAddedFileForMediaStore(Context context, String[] paths) {
        for (String path : paths) {
            scan(context, new File(path));
        }
    }

    private static void scan(Context context, File file) {
        // The entry itself is broadcast before its children, so a folder's own row is requested
        // too; listFiles returns null for plain files, which ends the recursion.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(context, child);
            }
        }
    }
}
