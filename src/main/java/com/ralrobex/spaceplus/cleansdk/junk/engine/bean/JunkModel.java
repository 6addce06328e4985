package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk a scan found for one installed app: its cache items.
 */
public class JunkModel {
    private APKModel mApkModel;
    private List<CacheInfo> mCacheInfoList = new ArrayList<>();

    public JunkModel(String packageName) {
        mApkModel = new APKModel(0, null, packageName);
    }

    public APKModel getApkModel() {
        return mApkModel;
    }

    public String getPackageName() {
        return mApkModel.getPackageName();
    }

    public List<CacheInfo> getCacheInfoList() {
        return mCacheInfoList;
    }
}
