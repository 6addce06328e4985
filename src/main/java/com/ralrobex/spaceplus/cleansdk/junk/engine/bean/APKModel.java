/*
 * Ties a junk model to an app by package name and path; type stays public and mutable while path
 * and package are fixed at construction.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * The app (or, type 4, the uninstalled APK file) a junk model belongs to.
 */
public class APKModel {
    public static final int TYPE_UNINSTALLED_APK = 4;

    public int type;
    private final String mPath;
    private final String mPackageName;

    public APKModel(int type, String path, String packageName) {
        this.type = type;
        mPath = path;
        mPackageName = packageName;
    }

    public String getPath() {
        return mPath;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
