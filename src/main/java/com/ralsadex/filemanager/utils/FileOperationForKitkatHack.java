/*
 * Reaches the removable card on KitKat through the media provider's external Files table.
 * getUriFromFile finds or inserts the Files row for a path. mkdir uses it to write a probe file
 * inside the wanted folder, which has the provider create the folder chain, then deletes the
 * probe.
 */
package com.ralsadex.filemanager.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * KitKat lets apps write to the removable card only through the media provider: a file written
 * through a MediaStore.Files row is created by the provider, with its folders.
 */
public class FileOperationForKitkatHack {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /** The Files row of the path, inserted when there is none. */
    public static Uri getUriFromFile(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Looks the path up by its DATA column; only the first matching row's id is used.
        Cursor cursor = resolver.query(FILES_URI, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(FILES_URI, cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, path);
        return resolver.insert(FILES_URI, values);
    }

    /** Creates the folder by writing a probe file into it through the provider, then removing the probe. */
    public static boolean mkdir(Context context, File dir) throws IOException {
        if (dir.exists()) {
            // An existing entry counts as success only if it is a folder; a plain file with that
            // name gives false.
            return dir.isDirectory();
        }
        Uri probe = getUriFromFile(new File(dir, ".probe").getAbsolutePath(), context);
        if (probe == null) {
            return false;
        }
        // Opening and closing the stream has the provider create the probe file, and with it the
        // folders above it.
        OutputStream os = context.getContentResolver().openOutputStream(probe);
        if (os != null) {
            os.close();
        }
        context.getContentResolver().delete(probe, null, null);
        // The result is checked on disk, not taken from the provider calls.
        return dir.isDirectory();
    }
}
