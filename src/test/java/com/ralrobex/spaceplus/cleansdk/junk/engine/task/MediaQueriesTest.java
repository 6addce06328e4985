/*
 * Tests CacheScanTask's two media queries against an in-memory table that is served under the
 * "media" authority. The provider builds the files table when it is created and answers every
 * query from it. add writes rows whose modification time is set back by whole days. The test fills
 * six rows, then checks the size and count of old media under a folder and looks for recent media
 * under two path prefixes.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {

    /** A media table the queries run on unchanged. */
    public static class Media extends ContentProvider {
        /**
         * The database is created in onCreate, so add only works once setupContentProvider has
         * created the provider.
         */
        SQLiteDatabase mDb;

        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE files (_data TEXT, _size INTEGER, date_modified INTEGER, format INTEGER, title TEXT)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, and projection, selection, arguments and order pass through
            // unchanged, so every query the task builds runs on this one table.
            return mDb.query("files", projection, selection, args, null, null, order);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        void add(String path, long size, long ageDays, int format, String title) {
            ContentValues row = new ContentValues();
            row.put("_data", path);
            row.put("_size", size);
            // The value is in seconds: now / 1000 minus ageDays * 86400. For example, 30 days is
            // 2,592,000 seconds back, and 0 days is now.
            row.put("date_modified", System.currentTimeMillis() / 1000 - ageDays * 86400);
            row.put("format", format);
            row.put("title", title);
            mDb.insert("files", null, row);
        }
    }

    @Test
    public void oldMediaUnderAFolderIsSummedAndRecentMediaFound() {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.add("/sd/app/a.jpg", 100, 30, 0, "a");
        media.add("/sd/app/sub/b.jpg", 50, 30, 0, "b");
        media.add("/sd/app/c.jpg", 10, 0, 0, "c");
        media.add("/sd/app/.nomedia", 5, 30, 0, ".nomedia");
        media.add("/sd/app/sub", 4096, 30, 12289, "sub");
        media.add("/sd/apps/x.jpg", 7, 30, 0, "x");

        // The task fills this array in place, and the expected values read as size then count.
        long[] result = new long[2];
        CacheScanTask.querySizeAndCount("/sd/app", 7, result);

        // Only a.jpg (100) and sub/b.jpg (50) make up 150 and 2. The fresh c.jpg, the .nomedia
        // row, the row with format 12289 and /sd/apps/x.jpg are all left out.
        assertArrayEquals(new long[]{150, 2}, result);
        assertTrue(CacheScanTask.hasRecentMedia("/sd/app", 7));
        // /sd/apps holds only a 30-day-old file, so c.jpg under /sd/app must not count for the
        // longer prefix.
        assertFalse(CacheScanTask.hasRecentMedia("/sd/apps", 7));
    }
}
