/*
 * Pairs a package with a cache path and joins them into the scan's lookup key; fields are
 * protected so subclasses read them.
 */
package com.ralrobex.spaceplus.cleansdk.boost.engine.data;

/**
 * A running app's process and the cache path it uses.
 */
public class ProcessModel {
    protected String mPackageName;
    protected String mCachePath;

    public ProcessModel(String packageName, String cachePath) {
        mPackageName = packageName;
        mCachePath = cachePath;
    }

    /** "package:normalized cache path", the key the cache scan looks its items up by. */
    public String getCacheKey() {
        // For "p" and "/x/cache" the key is "p:/x/cache".
        return mPackageName == null || mCachePath == null ? null : mPackageName + ':' + mCachePath;
    }
}
