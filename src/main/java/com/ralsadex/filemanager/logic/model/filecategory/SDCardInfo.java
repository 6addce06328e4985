/*
 * Holds one storage card's capacity and a fixed-position list of per-category entries for the
 * category home. The constructor fills one zeroed CategoryFile per sCategoryFilePositions id, so
 * POSITION_* indexes and getOtherSize can read the list before anything is counted. Categories are
 * keyed by string resource id and looked up linearly by getCategoryFile.
 */
package com.ralsadex.filemanager.logic.model.filecategory;

import com.ralsadex.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One storage card as the category home shows it: capacity, and the files of each category on it.
 */
public class SDCardInfo {

    /** The categories of the home grid, in grid order; each id is also the category's key. */
    public static int[] sCategoryFileNameResIds = {
            R.string.category_image, R.string.category_music, R.string.category_video,
            R.string.category_document, R.string.category_app, R.string.category_download,
            R.string.category_recent, R.string.category_safebox};

    /** Positions in getCategoryFiles(), as the home page reads them. */
    public static final int POSITION_RECENT = 0;
    /**
     * These indexes must match the order of sCategoryFilePositions (recent 0, image 1 … download
     * 6). Reordering one without the other makes getOtherSize subtract the wrong entries.
     */
    public static final int POSITION_IMAGE = 1;
    public static final int POSITION_MUSIC = 2;
    public static final int POSITION_VIDEO = 3;
    public static final int POSITION_APP = 4;
    public static final int POSITION_DOCUMENT = 5;
    public static final int POSITION_DOWNLOAD = 6;

    /** The category of each position of getCategoryFiles(). */
    public static final int[] sCategoryFilePositions = {
            R.string.category_recent, R.string.category_image, R.string.category_music,
            R.string.category_video, R.string.category_app, R.string.category_document,
            R.string.category_download};

    private String mPath;
    private boolean mRemovable;
    private long mTotalSize;
    private long mUsedSize;
    /**
     * setCategoryFiles swaps in the caller's list itself, so later positional reads depend on that
     * list keeping the same order and length.
     */
    private List<CategoryFile> mCategoryFiles = new ArrayList<>();

    /** Starts with an empty entry at each position, until FileCategoryModel counts the files. */
    public SDCardInfo() {
        // Iterates sCategoryFilePositions, not sCategoryFileNameResIds, so the safebox category
        // gets no entry and getCategoryFile returns null for it on a freshly built card.
        for (int category : sCategoryFilePositions) {
            mCategoryFiles.add(new CategoryFile(category, 0, 0));
        }
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public boolean isRemovable() {
        return mRemovable;
    }

    public void setRemovable(boolean removable) {
        mRemovable = removable;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public long getUsedSize() {
        return mUsedSize;
    }

    public void setUsedSize(long usedSize) {
        mUsedSize = usedSize;
    }

    /** The used space that no shown category (image, music, video, document) holds. */
    public long getOtherSize() {
        // Example: used 100, image 30, music 10, video 20 and document 5 give 35. App, download
        // and recent are not subtracted, so their bytes count as other. At least six entries in
        // position order are needed, or get throws IndexOutOfBoundsException.
        long other = mUsedSize - mCategoryFiles.get(POSITION_IMAGE).getSize() - mCategoryFiles.get(POSITION_MUSIC).getSize()
                - mCategoryFiles.get(POSITION_VIDEO).getSize() - mCategoryFiles.get(POSITION_DOCUMENT).getSize();
        // Category sizes can add up to more than the used size, e.g. used 50 with image 60 gives
        // -10, which is reported as 0.
        return Math.max(0, other);
    }

    public List<CategoryFile> getCategoryFiles() {
        // The live list is returned, so changes the caller makes to it or its entries show up here
        // and in getOtherSize.
        return mCategoryFiles;
    }

    public void setCategoryFiles(List<CategoryFile> categoryFiles) {
        mCategoryFiles = categoryFiles;
    }

    /** The entry of the given category (a sCategoryFileNameResIds id), or null. */
    public CategoryFile getCategoryFile(int category) {
        // The first match wins; with duplicate categories, later entries are never returned.
        for (CategoryFile file : mCategoryFiles) {
            if (file.getCategory() == category) {
                return file;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SDCardInfo{" + mPath + ", removable=" + mRemovable + ", used=" + mUsedSize + "/" + mTotalSize + "}";
    }
}
