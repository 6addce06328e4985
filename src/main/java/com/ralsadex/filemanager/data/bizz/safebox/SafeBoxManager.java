/*
 * Keeps the safe box folder and moves files into it. getSafeBoxDir returns the hidden folder and
 * marks it with .nomedia when it first creates it. getFiles lists the folder as SafeBoxFile ids
 * sorted by decoded path. addFiles runs moveIn on a worker thread for each path, names each
 * destination with a fresh FileIdHelper id and reports to the AddListener. moveIn also drops the
 * moved file's MediaStore row.
 */
package com.ralsadex.filemanager.data.bizz.safebox;

import android.os.Environment;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.safebox.bean.SafeBoxFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The safe box store: files move into a hidden folder on the internal card, each named by its id
 * (FileIdHelper), and leave the media store.
 */
public class SafeBoxManager {

    /** Hears one add: onStart on the caller's thread, the rest from the worker thread. */
    public interface AddListener {
        void onStart();

        /** Percent of the files handled so far. */
        void onProgress(int percent);

        /** A file that could not be moved; its id names its original path. */
        void onFileFailed(SafeBoxFile file);

        void onFinished(List<SafeBoxFile> added);
    }

    public static File getSafeBoxDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), ".safebox");
        // mkdirs returns true only when it creates the folder now, so .nomedia is written once. An
        // existing folder is returned as is, and so is a folder that could not be created.
        if (dir.mkdirs()) {
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Logger.e(e, "safe box .nomedia");
            }
        }
        return dir;
    }

    /** The files in the safe box, by original path. */
    public static List<SafeBoxFile> getFiles() {
        List<SafeBoxFile> files = new ArrayList<SafeBoxFile>();
        String[] names = getSafeBoxDir().list();
        // list() returns null when the folder is missing or unreadable; that case is treated as an
        // empty folder.
        for (String name : names == null ? new String[0] : names) {
            if (!name.startsWith(".")) {
                files.add(new SafeBoxFile(name));
            }
        }
        Collections.sort(files, new Comparator<SafeBoxFile>() {
            @Override
            public int compare(SafeBoxFile a, SafeBoxFile b) {
                // Each id is decoded, so the list is ordered by original path. Two adds of the
                // same path compare equal and, since the sort is stable, keep their listing order.
                return FileIdHelper.parseId(a.getSafeFileId()).compareTo(FileIdHelper.parseId(b.getSafeFileId()));
            }
        });
        return files;
    }

    /** Moves the files at these paths into the safe box on a worker thread. */
    public static void addFiles(List<String> paths, final AddListener listener) {
        // A private copy, so the caller may change its own list while the worker reads this one.
        final List<String> todo = new ArrayList<String>(paths);
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SafeBoxFile> added = new ArrayList<SafeBoxFile>();
                for (int i = 0; i < todo.size(); i++) {
                    SafeBoxFile file = new SafeBoxFile(FileIdHelper.makeId(todo.get(i)));
                    if (moveIn(todo.get(i), getSafeBoxPath(file))) {
                        added.add(file);
                    } else {
                        listener.onFileFailed(file);
                    }
                    // Percent after each file, by integer division: with 3 paths it reports 33, 66
                    // and 100. An empty list never enters the loop, so there is no division by
                    // zero, and onFinished gets an empty list.
                    listener.onProgress((i + 1) * 100 / todo.size());
                }
                listener.onFinished(added);
            }
        }, "safebox-add").start();
    }

    /** Where a safe box file lies now. */
    public static File getSafeBoxPath(SafeBoxFile file) {
        return new File(getSafeBoxDir(), file.getSafeFileId());
    }

    private static boolean moveIn(String path, File dst) {
        File src = new File(path);
        // Rename is tried first, and copy-then-delete only when the rename fails. If the source
        // isn't a regular file or every route fails, dst is deleted to drop any partial copy, or a
        // duplicate left when the source could not be deleted. False is then returned before the
        // media row is touched.
        if (!src.isFile() || !(src.renameTo(dst) || (copy(src, dst) && src.delete()))) {
            dst.delete();
            Logger.i("safe box: could not move " + path);
            return false;
        }
        try {
            // the file has moved either way; a media index that refuses only keeps a stale row
            BaseApplication.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            Logger.e(e, "safe box: media row of " + path);
        }
        return true;
    }

    private static boolean copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.e(e, "safe box copy " + src);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
