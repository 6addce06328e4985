/*
 * Plain mutable record for one file-system entry as the lists and file operations pass it around.
 * Identity is its path alone: equals and hashCode ignore name, size, selection and the rest, so
 * two infos built separately for one path match in collections, and an info with a null path
 * equals only itself.
 */
package com.ralsadex.filemanager.logic.model.filestorage;

/**
 * A file or folder as the lists show it. Two infos with the same path are equal.
 */
public class FileInfo {

    private String mName;
    private String mPath;
    private long mSize;
    private boolean mIsDir;
    private long mModifiedDate;
    private int mCount;
    private String mMimeType;
    private String mPackageName;
    /**
     * Left out of equals and hashCode, so toggling selection never changes how the info is found
     * in a set or list.
     */
    private boolean mSelected;
    /**
     * Starts at -1 while every other number starts at 0; nothing here reads or changes it except
     * its accessors.
     */
    private int mLastPosition = -1;
    private int mLastOffset;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** For a folder, the total size of what it holds. */
    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isDir() {
        return mIsDir;
    }

    public void setDir(boolean dir) {
        mIsDir = dir;
    }

    /** Last modified time in milliseconds. */
    public long getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        mModifiedDate = modifiedDate;
    }

    /** For a folder, the number of its children. */
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        mLastPosition = lastPosition;
    }

    public int getLastOffset() {
        return mLastOffset;
    }

    public void setLastOffset(int lastOffset) {
        mLastOffset = lastOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null own path fails every comparison except the identity check above; an other info
        // with a null path fails in mPath.equals, which returns false for null.
        if (!(o instanceof FileInfo) || mPath == null) {
            return false;
        }
        return mPath.equals(((FileInfo) o).mPath);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same path gives the same hash. Changing the path of an info
        // already in a hash set moves its hash, so it must be removed before the change and added
        // again after.
        return mPath == null ? 0 : mPath.hashCode();
    }

    @Override
    public String toString() {
        return "FileInfo{" + mPath + ", dir=" + mIsDir + ", size=" + mSize + "}";
    }
}
