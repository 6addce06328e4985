package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * An app package behind a junk item. Type 4 is an APK file not installed, whose icon comes from
 * its path; other types name an installed package.
 */
public class APKModel {
    public static final int TYPE_APK_FILE = 4;
    public int type;
    private String mPath;
    private String mPackageName;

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
