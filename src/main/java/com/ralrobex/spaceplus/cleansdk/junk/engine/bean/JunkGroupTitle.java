package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the junk list. groupFlag 0 is the three-level cache group (app, then its cache
 * folders); groupFlag 6 counts every child on a group click.
 */
public class JunkGroupTitle {
    public int groupFlag;
    public String groupName;
    public String groupSize;
    public long groupSizeBytes;
    public int groupIcon;
    public boolean isGroupChecked;
    public boolean halfCheck;
    private List<JunkChildType> mChildren = new ArrayList<>();

    public List<JunkChildType> getChildren() {
        return mChildren;
    }

    public boolean hasChild() {
        return !mChildren.isEmpty();
    }

    /**
     * Recomputes the check flags of the rows from the items' own check state: a child is checked
     * when all its sub children are, the group when all children are, half when only some are.
     */
    public void refreshCheckState() {
        int checked = 0;
        for (JunkChildType child : mChildren) {
            if (!child.getChildren().isEmpty()) {
                boolean all = true;
                for (JunkSubChildType sub : child.getChildren()) {
                    sub.isChildChecked = sub.mCachInfo.isCheck();
                    all &= sub.isChildChecked;
                }
                child.isChildChecked = all;
            }
            if (child.isChildChecked) {
                checked++;
            }
        }
        isGroupChecked = hasChild() && checked == mChildren.size();
        halfCheck = checked > 0 && !isGroupChecked;
    }
}
