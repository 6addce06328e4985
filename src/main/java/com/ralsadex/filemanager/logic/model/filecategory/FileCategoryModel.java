package com.ralsadex.filemanager.logic.model.filecategory;

import com.ralsadex.filemanager.logic.model.OnModelLoadListener;

import java.util.List;

/**
 * The category home's data: each card's capacity and what each category holds on it.
 */
public interface FileCategoryModel {

    /**
     * The mounted cards, internal storage first, each with its total and used size and, at the
     * SDCardInfo.POSITION_* places of getCategoryFiles(), the count and size of each category's
     * files on it (the installed apps count on internal storage). Never null.
     */
    void getSDCardInfos(OnModelLoadListener<List<SDCardInfo>> listener);
}
