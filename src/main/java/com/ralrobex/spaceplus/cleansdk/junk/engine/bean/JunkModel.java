/*
 * Groups one app's cache items and checks them together; items are added through the live list
 * getCacheInfoList returns.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One app's junk in a scan result: the app and its cache items. Its check state is theirs.
 */
public class JunkModel {
    private final APKModel mApkModel;
    private final List<CacheInfo> mCacheInfoList = new ArrayList<>();

    public JunkModel(APKModel apkModel) {
        mApkModel = apkModel;
    }

    public APKModel getApkModel() {
        return mApkModel;
    }

    public List<CacheInfo> getCacheInfoList() {
        return mCacheInfoList;
    }

    /** Checks or unchecks every item; true when one changed. */
    public boolean setCheck(boolean check) {
        // An empty list gives false; with three items, one already checked, setCheck(true) changes
        // two and returns true.
        boolean changed = false;
        for (CacheInfo info : mCacheInfoList) {
            if (info.isCheck() != check) {
                info.setCheck(check);
                changed = true;
            }
        }
        return changed;
    }
}
