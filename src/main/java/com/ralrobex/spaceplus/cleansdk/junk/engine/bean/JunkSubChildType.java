package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * A sub child row of the junk list: one cache item. Its check state is the item's own.
 */
public class JunkSubChildType {
    public CacheInfo mCachInfo;
    public boolean isChildChecked;

    public JunkSubChildType(CacheInfo cacheInfo) {
        mCachInfo = cacheInfo;
        isChildChecked = cacheInfo.isCheck();
    }

    public void setJunkModelChecked(boolean isCheck) {
        mCachInfo.setCheck(isCheck);
        isChildChecked = isCheck;
    }
}
