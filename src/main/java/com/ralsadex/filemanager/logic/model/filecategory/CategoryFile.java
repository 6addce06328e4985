/*
 * A plain holder of one category's totals on one card, built by FileCategoryModelImpl. The
 * no-argument constructor leaves the category, count and size all 0.
 */
package com.ralsadex.filemanager.logic.model.filecategory;

/**
 * The files of one category on one card: how many, and their total size.
 */
public class CategoryFile {

    private int mCategory;
    private int mCount;
    /**
     * Sum of the files' sizes in bytes; it is a long because a card's total can pass the int
     * range.
     */
    private long mSize;

    public CategoryFile() {
    }

    public CategoryFile(int category, int count, long size) {
        mCategory = category;
        mCount = count;
        mSize = size;
    }

    /** The category's string resource id (an entry of SDCardInfo.sCategoryFileNameResIds). */
    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
