package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A child row of the junk list: one app, whose cache folders are its sub children.
 */
public class JunkChildType {
    public String childName;
    public long junkSize;
    public boolean isChildChecked;
    public JunkModel junkModel;
    public int childIcon;
    public String junkpkgname;
    private List<JunkSubChildType> mChildren = new ArrayList<>();

    public List<JunkSubChildType> getChildren() {
        return mChildren;
    }

    /**
     * Sets the check flag of this child and of the items of its model. Returns whether the flag
     * changed.
     */
    public boolean setJunkModelChecked(boolean isCheck) {
        boolean changed = isChildChecked != isCheck;
        isChildChecked = isCheck;
        if (junkModel != null) {
            for (CacheInfo cacheInfo : junkModel.getCacheInfoList()) {
                cacheInfo.setCheck(isCheck);
            }
        }
        return changed;
    }
}
