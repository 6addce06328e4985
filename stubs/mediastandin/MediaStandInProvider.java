/*
 * Stand-in for Android's media provider (MediaStore, authority "media"), which does not exist
 * under Robolectric. It keeps one SQLite table "files" with the platform's column names, indexes
 * the files under external storage when it is created (like the media scanner), indexes a path
 * again on an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, and answers the app's queries (aggregate
 * projections and "... LIMIT n OFFSET m" sort orders included), inserts, updates and deletes on
 * external/file, external/images|audio|video/media and their /<id> rows.
 * Tests and the start example register it: Robolectric.setupContentProvider(MediaStandInProvider.class, "media").
 */
package mediastandin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStandInProvider extends ContentProvider {

    static final String TABLE = "files";
    static final int FORMAT_FOLDER = 0x3001;
    static final int FORMAT_UNDEFINED = 0x3000;
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_AUDIO = 2;
    static final int MEDIA_TYPE_VIDEO = 3;

    /** Types by extension, where the platform's own table and MimeTypeMap may disagree or be empty. */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] table = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/x-ms-bmp", "webp", "image/webp",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi",
                "txt", "text/plain", "pdf", "application/pdf", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "apk", "application/vnd.android.package-archive", "zip", "application/zip",
                "html", "text/html"};
        for (int i = 0; i < table.length; i += 2) {
            MIME_TYPES.put(table[i], table[i + 1]);
        }
    }

    private SQLiteDatabase mDb;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null && intent.getData().getPath() != null) {
                scan(new File(intent.getData().getPath()));
            }
        }
    };

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so every row is gone once this provider instance is
        // dropped, whereas the platform media provider keeps its database on disk from one run to
        // the next.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
                + "_size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT, "
                + "_display_name TEXT, media_type INTEGER DEFAULT 0, format INTEGER, bucket_id INTEGER, "
                + "bucket_display_name TEXT)");
        scan(Environment.getExternalStorageDirectory());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(mScanReceiver, filter);
        return true;
    }

    /** Indexes the file (a folder with all it holds) again; rows of files gone from it are dropped. */
    public void scan(File file) {
        Cursor cursor = mDb.query(TABLE, new String[]{"_data"}, "_data=? OR _data LIKE ?",
                new String[]{file.getAbsolutePath(), file.getAbsolutePath() + "/%"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) {
                    mDb.delete(TABLE, "_data=?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
        index(file);
    }

    private void index(File file) {
        if (!file.exists() || file.getName().startsWith(".")) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        describe(values);
        // A known file keeps its row (and id).
        values.remove("date_added");
        if (mDb.update(TABLE, values, "_data=?", new String[]{file.getAbsolutePath()}) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            mDb.insert(TABLE, null, values);
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                index(child);
            }
        }
    }

    /** Fills the columns the platform derives from the file at _data, where not given. */
    private static void describe(ContentValues values) {
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        boolean dir = file.isDirectory();
        String mime = dir ? null : MIME_TYPES.get(ext);
        if (mime == null && !dir && ext.length() > 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        int mediaType = MEDIA_TYPE_NONE;
        if (mime != null && mime.startsWith("image/")) {
            mediaType = MEDIA_TYPE_IMAGE;
        } else if (mime != null && mime.startsWith("audio/")) {
            mediaType = MEDIA_TYPE_AUDIO;
        } else if (mime != null && mime.startsWith("video/")) {
            mediaType = MEDIA_TYPE_VIDEO;
        }
        File parent = file.getParentFile();
        putIfAbsent(values, "_size", dir ? 0 : file.length());
        putIfAbsent(values, "date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        if (!values.containsKey("mime_type")) {
            values.put("mime_type", mime);
        }
        putIfAbsent(values, "title", dot > 0 ? name.substring(0, dot) : name);
        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "media_type", mediaType);
        putIfAbsent(values, "format", dir ? FORMAT_FOLDER : FORMAT_UNDEFINED);
        if (parent != null) {
            putIfAbsent(values, "bucket_id", parent.getAbsolutePath().toLowerCase(Locale.US).hashCode());
            putIfAbsent(values, "bucket_display_name", parent.getName());
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) {
            return;
        }
        if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else {
            values.put(key, (String) value);
        }
    }

    /** The rows a uri names: external/file, external/<images|audio|video>/media, optionally /<id>. */
    private static String where(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only the external volume is known here, with just external/file and images, audio or
        // video /media below it. The platform provider also serves the internal volume and further
        // paths such as audio/albums or images/thumbnails, which throw IllegalArgumentException in
        // this stub.
        if (segments.size() < 2 || !"external".equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        StringBuilder where = new StringBuilder();
        int idIndex;
        if ("file".equals(segments.get(1))) {
            idIndex = 2;
        } else if (segments.size() >= 3 && "media".equals(segments.get(2))) {
            String kind = segments.get(1);
            int type = "images".equals(kind) ? MEDIA_TYPE_IMAGE : "audio".equals(kind) ? MEDIA_TYPE_AUDIO
                    : "video".equals(kind) ? MEDIA_TYPE_VIDEO : -1;
            if (type < 0) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            where.append("media_type=").append(type);
            idIndex = 3;
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (segments.size() > idIndex) {
            where.append(where.length() > 0 ? " AND " : "").append("_id=").append(Long.parseLong(segments.get(idIndex)));
        }
        return where.toString();
    }

    private static String combine(String uriWhere, String selection) {
        if (selection == null || selection.length() == 0) {
            return uriWhere.length() == 0 ? null : uriWhere;
        }
        return uriWhere.length() == 0 ? selection : uriWhere + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        String uriWhere = where(uri);
        if (uriWhere.length() > 0) {
            builder.appendWhere(uriWhere);
        }
        Cursor cursor = builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String uriWhere = where(uri);
        ContentValues row = new ContentValues(values);
        if (uriWhere.startsWith("media_type=")) {
            row.put("media_type", Integer.parseInt(uriWhere.substring("media_type=".length()).split(" ")[0]));
        }
        if (row.getAsString("_data") != null) {
            describe(row);
        }
        long id = mDb.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        // A new path (a rename or move) renames the row as the scanner would.
        if (row.getAsString("_data") != null) {
            File file = new File(row.getAsString("_data"));
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            putIfAbsent(row, "_display_name", name);
            putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
            if (file.getParentFile() != null) {
                putIfAbsent(row, "bucket_id", file.getParentFile().getAbsolutePath().toLowerCase(Locale.US).hashCode());
                putIfAbsent(row, "bucket_display_name", file.getParentFile().getName());
            }
        }
        String where = combine(where(uri), selection);
        String newPath = row.getAsString("_data");
        String oldPath = null;
        if (newPath != null) {
            Cursor cursor = mDb.query(TABLE, new String[]{"_data"}, where, selectionArgs, null, null, null);
            oldPath = cursor.getCount() == 1 && cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
        }
        int count = mDb.update(TABLE, row, where, selectionArgs);
        // A folder renamed or moved takes what it holds along.
        if (oldPath != null && !oldPath.equals(newPath)) {
            mDb.execSQL("UPDATE " + TABLE + " SET _data=? || substr(_data, ?) WHERE substr(_data, 1, ?)=?",
                    new Object[]{newPath, oldPath.length() + 1, oldPath.length() + 1, oldPath + "/"});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(TABLE, combine(where(uri), selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This stub always answers null, whereas the platform provider reports a type for its
        // media uris, such as MediaStore.Images.Media.CONTENT_TYPE for external/images/media.
        return null;
    }
}
