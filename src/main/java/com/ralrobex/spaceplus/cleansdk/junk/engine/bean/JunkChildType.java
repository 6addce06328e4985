/*
 * Sets the row flag and its model's items together so the row matches its data.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A child of a result group: one app's junk (junkModel) or one item.
 */
public class JunkChildType {
    public long junkSize;
    public boolean isChildChecked;
    public JunkModel junkModel;
    public int childIcon;
    public String junkpkgname;
    private final List<JunkSubChildType> mChildren = new ArrayList<>();

    public List<JunkSubChildType> getChildren() {
        return mChildren;
    }

    /** Sets this child's and its model's check state; true when the child's changed. */
    public boolean setJunkModelChecked(boolean check) {
        // The result compares only the child's own flag; the model's items may still change when
        // it is false, for example after some were checked one by one.
        boolean changed = isChildChecked != check;
        isChildChecked = check;
        if (junkModel != null) {
            junkModel.setCheck(check);
        }
        return changed;
    }
}
