/*
 * Sets the search flag once at construction, so highlight colours the first match of whatever
 * setSearchText last stored.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;

/**
 * Search results of the images and album screens: the category list's rows, always with the
 * search text highlighted.
 */
public class FileSearchAdapter extends FileCategoryViewAdapter {

    public FileSearchAdapter(Context context, int category) {
        super(context, category);
        setSearch(true);
    }
}
