/*
 * Static helpers for the category and search screens. Two result holders pair a query text with
 * its matches, so a caller can tell whether a result still belongs to the current text.
 * performFiltering narrows a category list by a case-insensitive substring, and both getPostion
 * methods find a row by exact name through one shared loop. getStorageDetailInfo reads the file on
 * disk and shows its properties in a dialog. No state is kept between calls.
 */
package com.ralsadex.filemanager.data.bizz;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.DateFormat;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Search results, filtering and look-ups of the category and search screens, and the details
 * dialog of a file.
 */
public class FileCategoryDetailHelper {

    /** Files and folders found in storage for one query text. */
    public static class AllSearchResult {
        public String mSearchText;
        public ArrayList<FileInfo> mFileInfos;
    }

    /** Files of a category (or album) found for one query text. */
    public static class CategorySearchResult {
        public String mSearchText;
        public List<CategoryFileInfo> mFileInfos;
    }

    /** The entries whose name holds the text, ignoring case; a new list. */
    public static List<CategoryFileInfo> performFiltering(CharSequence text, List<CategoryFileInfo> data) {
        List<CategoryFileInfo> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // A null text becomes the empty query, which every name contains, so all entries that have
        // a name are kept. Both sides are lowercased with the same default locale, so the query
        // "doc" keeps "MyDocs.txt".
        String query = text == null ? "" : text.toString().toLowerCase(Locale.getDefault());
        for (CategoryFileInfo info : data) {
            // Entries without a name never match, not even the empty query.
            if (info.getName() != null && info.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Index of the first entry with that name, or -1. */
    public static int getPostion(List<CategoryFileInfo> data, String name) {
        return indexOfName(data, name);
    }

    /** Index of the first entry with that name, or -1. */
    public static int getPostionByFileInfo(List<FileInfo> data, String name) {
        return indexOfName(data, name);
    }

    /**
     * Shared by both look-ups: the comparison is exact and case-sensitive, a null list gives -1,
     * and with duplicate names the lowest index wins.
     */
    private static int indexOfName(List<? extends FileInfo> data, String name) {
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i).getName() != null && data.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows name, path, size and date of the file; for a folder also how many items it holds. */
    public static void getStorageDetailInfo(FileInfo fileInfo, Activity activity) {
        // Reads the file itself rather than the values in fileInfo, so the dialog shows the
        // current state on disk. The path must not be null, since the File constructor rejects a
        // null path.
        File file = new File(fileInfo.getPath());
        StringBuilder text = new StringBuilder();
        text.append(activity.getString(R.string.detail_name)).append(": ").append(file.getName()).append('\n');
        text.append(activity.getString(R.string.detail_path)).append(": ").append(file.getAbsolutePath()).append('\n');
        // A folder's size comes from FileUtil.getDirSize on the calling thread and a file's from
        // its length; length() gives 0 for a missing file.
        long size = file.isDirectory() ? FileUtil.getDirSize(file) : file.length();
        text.append(activity.getString(R.string.detail_size)).append(": ").append(ToolsUtil.convertStorage(size)).append('\n');
        if (file.isDirectory()) {
            // list() returns null when the folder can't be read, and that is shown as 0 items.
            String[] children = file.list();
            text.append(activity.getString(R.string.detail_contains)).append(": ")
                    .append(children == null ? 0 : children.length).append('\n');
        }
        // lastModified() is 0 for a missing file, so the date then shows the epoch in the device's
        // time zone.
        text.append(activity.getString(R.string.detail_modified)).append(": ")
                .append(DateFormat.format("yyyy-MM-dd HH:mm", new Date(file.lastModified())));
        // The dialog needs a live activity and must be built on the UI thread; the OK button only
        // dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.detail_title)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
