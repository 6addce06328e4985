/*
 * Extends FileInfo with fields that FileCategoryViewModelImpl fills: the MediaStore row id and an
 * app's version name. For image rows it also holds the album's bucket id and name, which
 * getImageBuckets uses to group images into albums.
 */
package com.ralsadex.filemanager.logic.model.filecategory;

import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

/**
 * A row of a category list: a media file, or an installed app (then the package name and version
 * are set and the path is the app's apk).
 */
public class CategoryFileInfo extends FileInfo {

    /**
     * MediaStore _ID; apps don't come from MediaStore, and queryApps never sets it.
     */
    private long mId;
    private String mVersionName;
    private String mBucketId;
    private String mBucketName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }
}
