/*
 * Serves the category screens on io threads through ModelLoader. Each media request builds a Query
 * (a content uri, a where clause and its arguments). queryFiles then reads the rows into
 * CategoryFileInfo objects, using a sort order from sortOrder and, for paged lists, a LIMIT/OFFSET
 * from limit. Apps come from queryApps and are filtered in memory, storage searches go to
 * FileStorageModelImpl, and getImageBuckets folds image rows into albums. FileCategoryModelImpl
 * reuses Query and queryApps for its counts.
 */
package com.ralsadex.filemanager.logic.model.filecategory;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.logic.model.ModelLoader;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.filestorage.FileStorageModelImpl;
import com.ralsadex.filemanager.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The category screens' data, read from MediaStore (pages of PAGE_SIZE rows, in the order of the
 * column the screen passes), the installed apps from the PackageManager, and storage searches.
 * Categories are the string ids of SDCardInfo.sCategoryFileNameResIds.
 */
public class FileCategoryViewModelImpl {

    /**
     * Rows per page, so the next page starts at offset + 50.
     */
    public static final int PAGE_SIZE = 50;
    /** MediaStore's format of a folder (MTP "association"). */
    public static final int FORMAT_FOLDER = 0x3001;
    /** Files modified within this many days are recent. */
    public static final int RECENT_DAYS = 7;

    /**
     * The general files table; every category except images, music and video queries it.
     */
    static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * The document category's MIME types. Each is bound to one '?' of an IN list, so adding a type
     * here is enough to include it.
     */
    static final String[] DOCUMENT_MIME_TYPES = {
            "text/plain", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    /**
     * The column order matters, because queryFiles reads by index: 0 id, 1 path, 2 size, 3 date, 4
     * MIME type.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};
    /**
     * The same first five columns, plus the bucket id and name at indexes 5 and 6, which are read
     * only for the images uri.
     */
    private static final String[] IMAGE_PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

    /** One page of the category's files, from row offset, sorted by sortColumn (date when null). */
    public void getCategoryFiles(OnModelLoadListener<ArrayList<CategoryFileInfo>> listener, final int category,
                                 final int offset, final String sortColumn) {
        ModelLoader.load(listener, new Callable<ArrayList<CategoryFileInfo>>() {
            @Override
            public ArrayList<CategoryFileInfo> call() {
                // There is no card limit, so the page spans every card. A non-media category such
                // as apps gets the '0' selection and an empty page.
                Query query = Query.of(category, null);
                return queryFiles(query.uri, query.selection, query.args, sortOrder(sortColumn) + limit(offset));
            }
        });
    }

    /** The installed apps, sorted by name. */
    public void getCategoryFileInfo(OnModelLoadListener<List<CategoryFileInfo>> listener, int category) {
        ModelLoader.load(listener, new Callable<List<CategoryFileInfo>>() {
            @Override
            public List<CategoryFileInfo> call() {
                return queryApps();
            }
        });
    }

    /** The category's files whose name holds the text (all of them for an empty text). */
    public void getFileSearchFiles(OnModelLoadListener<FileCategoryDetailHelper.CategorySearchResult> listener,
                                   final int category, final String text) {
        ModelLoader.load(listener, new Callable<FileCategoryDetailHelper.CategorySearchResult>() {
            @Override
            public FileCategoryDetailHelper.CategorySearchResult call() {
                FileCategoryDetailHelper.CategorySearchResult result = new FileCategoryDetailHelper.CategorySearchResult();
                result.mSearchText = text;
                // Apps aren't in MediaStore, so an app search loads all apps and filters them with
                // performFiltering; no paging applies.
                if (category == R.string.category_app) {
                    result.mFileInfos = FileCategoryDetailHelper.performFiltering(text, queryApps());
                } else {
                    // Other categories add a literal name match to the category's query. Search
                    // results are not paged and come newest first.
                    Query query = Query.of(category, null).withName(text);
                    result.mFileInfos = queryFiles(query.uri, query.selection, query.args, sortOrder(null));
                }
                return result;
            }
        });
    }

    /** One page of an album's images. */
    public void getCategoryImagesByBucketId(OnModelLoadListener<ArrayList<CategoryFileInfo>> listener,
                                              final String bucketId, final int offset, final String sortColumn) {
        ModelLoader.load(listener, new Callable<ArrayList<CategoryFileInfo>>() {
            @Override
            public ArrayList<CategoryFileInfo> call() {
                // Only the album's rows of the images table are read, so each result carries the
                // bucket columns.
                Query query = Query.bucket(bucketId);
                return queryFiles(query.uri, query.selection, query.args, sortOrder(sortColumn) + limit(offset));
            }
        });
    }

    /** An album's images whose name holds the text (all of them for an empty text). */
    public void getSearchImagesByBucketId(OnModelLoadListener<FileCategoryDetailHelper.CategorySearchResult> listener,
                                            final String bucketId, final String text) {
        ModelLoader.load(listener, new Callable<FileCategoryDetailHelper.CategorySearchResult>() {
            @Override
            public FileCategoryDetailHelper.CategorySearchResult call() {
                FileCategoryDetailHelper.CategorySearchResult result = new FileCategoryDetailHelper.CategorySearchResult();
                result.mSearchText = text;
                Query query = Query.bucket(bucketId).withName(text);
                result.mFileInfos = queryFiles(query.uri, query.selection, query.args, sortOrder(null));
                return result;
            }
        });
    }

    /**
     * The albums of the given images (newest first, as the image search gives them): one entry per
     * image bucket, named by the bucket, its path the newest image (the cover), its count and size
     * those of the bucket's images.
     */
    public static ArrayList<CategoryFileInfo> getImageBuckets(List<CategoryFileInfo> images) {
        // Insertion order is kept, so albums come out in the order of their first image. With
        // newest-first input, that is by each album's newest image, which also becomes the album's
        // cover.
        Map<String, CategoryFileInfo> buckets = new LinkedHashMap<>();
        for (CategoryFileInfo image : images) {
            // Images with a null bucket id share one album, since the map accepts a null key.
            CategoryFileInfo bucket = buckets.get(image.getBucketId());
            if (bucket == null) {
                bucket = new CategoryFileInfo();
                bucket.setBucketId(image.getBucketId());
                bucket.setBucketName(image.getBucketName());
                bucket.setName(image.getBucketName());
                bucket.setPath(image.getPath());
                bucket.setModifiedDate(image.getModifiedDate());
                buckets.put(image.getBucketId(), bucket);
            }
            // Every image, including the first, adds one to its album's count and its size to the
            // album's size. Example: images A, B, C with buckets b1, b2, b1 give b1 (cover A, two
            // images added) then b2 (cover B, one image).
            bucket.setCount(bucket.getCount() + 1);
            bucket.setSize(bucket.getSize() + image.getSize());
        }
        return new ArrayList<>(buckets.values());
    }

    /** Files and folders whose name holds the text, under rootDir, or all cards when it is "". */
    public void getStorageFileSearchFiles(OnModelLoadListener<FileCategoryDetailHelper.AllSearchResult> listener,
                                          final String rootDir, final String text) {
        ModelLoader.load(listener, new Callable<FileCategoryDetailHelper.AllSearchResult>() {
            @Override
            public FileCategoryDetailHelper.AllSearchResult call() {
                // An empty or null rootDir searches every storage root; otherwise only that folder
                // is searched.
                List<File> roots = TextUtils.isEmpty(rootDir) ? FileUtil.getStorageRoots()
                        : Collections.singletonList(new File(rootDir));
                FileCategoryDetailHelper.AllSearchResult result = new FileCategoryDetailHelper.AllSearchResult();
                result.mSearchText = text;
                // A null text becomes "" before the search.
                result.mFileInfos = FileStorageModelImpl.searchFiles(roots, text == null ? "" : text);
                return result;
            }
        });
    }

    /** "column direction": names A to Z, sizes and dates largest first, types A to Z; ties by id. */
    static String sortOrder(String sortColumn) {
        // A null or empty column falls back to the date, so sortOrder(null) gives "date_modified
        // DESC, _id ASC".
        if (TextUtils.isEmpty(sortColumn)) {
            sortColumn = MediaStore.MediaColumns.DATE_MODIFIED;
        }
        String order;
        if (MediaStore.MediaColumns.SIZE.equals(sortColumn) || MediaStore.MediaColumns.DATE_MODIFIED.equals(sortColumn)) {
            order = sortColumn + " DESC";
        } else if (MediaStore.MediaColumns.TITLE.equals(sortColumn)) {
            // Titles compare case-insensitively, so "apple" sorts before "Banana".
            order = sortColumn + " COLLATE NOCASE ASC";
        } else {
            order = sortColumn + " ASC";
        }
        // The _id tiebreak fixes the order of rows with equal keys, so consecutive pages neither
        // repeat nor skip a row while the data stays unchanged.
        return order + ", " + MediaStore.MediaColumns._ID + " ASC";
    }

    private static String limit(int offset) {
        // The limit is appended to the sort order string, since this query call has no separate
        // limit argument. A negative offset is clamped, so limit(-5) gives " LIMIT 50 OFFSET 0".
        return " LIMIT " + PAGE_SIZE + " OFFSET " + Math.max(0, offset);
    }

    static ArrayList<CategoryFileInfo> queryFiles(Uri uri, String selection, String[] args, String sortOrder) {
        ArrayList<CategoryFileInfo> result = new ArrayList<>();
        // Both category images and album queries use this uri, and only they get the bucket
        // columns.
        boolean images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentResolver resolver = BaseApplication.getContext().getContentResolver();
        // The sort string may carry a LIMIT clause from limit(); it is passed straight to the
        // provider.
        Cursor cursor = resolver.query(uri, images ? IMAGE_PROJECTION : PROJECTION, selection, args, sortOrder);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                CategoryFileInfo info = new CategoryFileInfo();
                String path = cursor.getString(1);
                info.setId(cursor.getLong(0));
                info.setPath(path);
                info.setName(new File(path).getName());
                info.setSize(cursor.getLong(2));
                // MediaStore stores seconds and FileInfo takes milliseconds, so 60 becomes 60000.
                info.setModifiedDate(cursor.getLong(3) * 1000);
                info.setMimeType(cursor.getString(4));
                if (images) {
                    info.setBucketId(cursor.getString(5));
                    info.setBucketName(cursor.getString(6));
                }
                result.add(info);
            }
        } finally {
            // Closed in finally so a failing row read doesn't leak the cursor.
            cursor.close();
        }
        return result;
    }

    /** The installed apps that are not part of the system (updated system apps count), by name. */
    static List<CategoryFileInfo> queryApps() {
        Context context = BaseApplication.getContext();
        PackageManager pm = context.getPackageManager();
        List<CategoryFileInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            ApplicationInfo app = packageInfo.applicationInfo;
            // Skips packages without application info and system apps that were never updated.
            // Updated system apps and all user apps are kept.
            if (app == null || ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                continue;
            }
            CategoryFileInfo info = new CategoryFileInfo();
            CharSequence label = app.loadLabel(pm);
            // Falls back to the package name when the app has no label.
            info.setName(label == null ? packageInfo.packageName : label.toString());
            info.setPackageName(packageInfo.packageName);
            info.setVersionName(packageInfo.versionName);
            info.setPath(app.sourceDir);
            // The size is the length of the apk at sourceDir only, and 0 when that path is
            // missing.
            info.setSize(app.sourceDir == null ? 0 : new File(app.sourceDir).length());
            info.setModifiedDate(packageInfo.lastUpdateTime);
            apps.add(info);
        }
        // Sorted by name with FileSortManager's comparator.
        FileSortManager sortManager = new FileSortManager();
        sortManager.setSortMethod(FileSortManager.SortMethod.name);
        Collections.sort(apps, sortManager.getComparator());
        return apps;
    }

    /** The MediaStore query of a category, optionally limited to one card. */
    static class Query {
        /**
         * Defaults: the files table, no selection and no arguments. bucket and withName build on
         * these.
         */
        Uri uri = FILES_URI;
        String selection;
        String[] args = new String[0];

        /**
         * Builds the where clause and its argument list side by side, so every '?' meets its value
         * in order. A non-null cardRoot limits the rows to paths under that folder.
         */
        static Query of(int category, String cardRoot) {
            Query query = new Query();
            List<String> args = new ArrayList<>();
            StringBuilder where = new StringBuilder();
            // Images, music and video switch to their own tables and need no where clause for the
            // category itself.
            if (category == R.string.category_image) {
                query.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (category == R.string.category_music) {
                query.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (category == R.string.category_video) {
                query.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (category == R.string.category_document) {
                where.append(MediaStore.MediaColumns.MIME_TYPE).append(" IN (");
                // One '?' per MIME type: with the eight types the clause is "mime_type IN
                // (?,?,?,?,?,?,?,?)".
                for (int i = 0; i < DOCUMENT_MIME_TYPES.length; i++) {
                    where.append(i == 0 ? "?" : ",?");
                    args.add(DOCUMENT_MIME_TYPES[i]);
                }
                where.append(')');
            } else if (category == R.string.category_download) {
                where.append(MediaStore.Files.FileColumns.FORMAT).append("!=? AND (");
                // Folders are excluded so only files are listed and counted.
                args.add(String.valueOf(FORMAT_FOLDER));
                List<File> roots = FileUtil.getStorageRoots();
                // One LIKE per storage root, ORed together inside parentheses so that a card limit
                // added later applies to the whole group. With no roots the group is "(0)" and
                // nothing matches.
                for (int i = 0; i < roots.size(); i++) {
                    where.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
                    // Example: root /storage/emulated/0 gives "/storage/emulated/0/Download/%",
                    // which matches every file at any depth under that folder.
                    args.add(new File(roots.get(i), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/%");
                }
                where.append(roots.isEmpty() ? "0)" : ")");
            } else if (category == R.string.category_recent) {
                // Every file changed in the last RECENT_DAYS days.
                where.append(MediaStore.Files.FileColumns.FORMAT).append("!=? AND ")
                        .append(MediaStore.MediaColumns.DATE_MODIFIED).append(">?");
                args.add(String.valueOf(FORMAT_FOLDER));
                // DATE_MODIFIED is in seconds, so the cutoff is the current time in seconds minus
                // 604800 (7 × 24 × 3600). At 1000000 s the cutoff is 395200.
                args.add(String.valueOf(System.currentTimeMillis() / 1000 - RECENT_DAYS * 24L * 3600));
            } else {
                // Not a media category (apps, safe box): no rows.
                where.append('0');
            }
            // Joined with AND when a clause already exists; for images with a card, this condition
            // is the whole selection.
            if (cardRoot != null) {
                where.append(where.length() == 0 ? "" : " AND ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
                // The trailing "/%" matches anything below the card root, e.g.
                // "/storage/emulated/0/DCIM/a.jpg" for root "/storage/emulated/0".
                args.add(cardRoot + "/%");
            }
            // An empty clause becomes null, which selects every row of the table.
            query.selection = where.length() == 0 ? null : where.toString();
            query.args = args.toArray(new String[args.size()]);
            return query;
        }

        static Query bucket(String bucketId) {
            Query query = new Query();
            query.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            query.selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
            query.args = new String[]{bucketId};
            return query;
        }

        /** Only files whose name holds the text; the text is matched literally. */
        Query withName(String text) {
            // Null or empty text leaves the query unchanged, so an empty search returns the whole
            // category or album.
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            // Backslash is escaped first so the escapes added for % and _ aren't doubled;
            // "50%_off" becomes "50\%\_off".
            String escaped = text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            String name = MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ? ESCAPE '\\'";
            // The old clause is wrapped in parentheses so its ORs can't tie the name condition to
            // only one branch.
            selection = selection == null ? name : "(" + selection + ") AND " + name;
            // The pattern goes last, matching the new '?' at the end of the selection:
            // "%50\%\_off%".
            String[] newArgs = new String[args.length + 1];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            newArgs[args.length] = "%" + escaped + "%";
            args = newArgs;
            return this;
        }
    }
}
