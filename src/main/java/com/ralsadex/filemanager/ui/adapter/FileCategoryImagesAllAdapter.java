/*
 * Reuses FileCategoryViewAdapter with the image category and the image cell layout. FileHolder
 * falls back to that layout's iv_image when iv_file_icon is absent.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;

import com.ralsadex.filemanager.R;

/**
 * An image grid (thumbnail and check box per cell) with paging, selection and load-more as in the
 * category list.
 */
public class FileCategoryImagesAllAdapter extends FileCategoryViewAdapter {

    public FileCategoryImagesAllAdapter(Context context) {
        super(context, R.string.category_image);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_category_image;
    }
}
