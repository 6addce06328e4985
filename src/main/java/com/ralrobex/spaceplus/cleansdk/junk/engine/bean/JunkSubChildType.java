/*
 * The row flag is copied from the item when built and kept in step only by setJunkModelChecked;
 * changing the item directly leaves it stale.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * A cache item under an app of the scan result.
 */
public class JunkSubChildType {
    public final CacheInfo mCachInfo;
    public boolean isChildChecked;

    public JunkSubChildType(CacheInfo cacheInfo) {
        mCachInfo = cacheInfo;
        isChildChecked = cacheInfo.isCheck();
    }

    public void setJunkModelChecked(boolean check) {
        mCachInfo.setCheck(check);
        isChildChecked = check;
    }
}
