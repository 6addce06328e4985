/*
 * A write-mostly bean filled through setters from one rule result; only the package name and path
 * can be read back, and the sign id stays a string, unlike the integer sign id of shared-storage
 * results.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * A cache path that only root can reach, as the rule service gave it.
 */
public class RootCacheInfo {
    private String mPkgName;
    private String mPath;
    private int mCleanType;
    /**
     * A byte, matching the field of the same name in CacheInfo.
     */
    private byte mHaveNotCleaned;
    /**
     * An int here, while CacheInfo keeps its result source as a byte.
     */
    private int mResultSource;
    private int mCleanOperation;
    private int mPathType;
    private String mSignId;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setCleanType(int cleanType) {
        mCleanType = cleanType;
    }

    public void setHaveNotCleaned(byte haveNotCleaned) {
        mHaveNotCleaned = haveNotCleaned;
    }

    public void setResultSource(int resultSource) {
        mResultSource = resultSource;
    }

    public void setCleanOperation(int cleanOperation) {
        mCleanOperation = cleanOperation;
    }

    public void setPathType(int pathType) {
        mPathType = pathType;
    }

    public void setSignId(String signId) {
        mSignId = signId;
    }
}
