/*
 * A mutable header row: name, display size and byte count, icon and check states, plus its child
 * rows in a live list; halfCheck and isGroupChecked are separate fields set by whoever fills the
 * group.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the scan result screen. groupFlag 0: children with sub children (cache items);
 * 6: every child counts.
 */
public class JunkGroupTitle {
    public int groupFlag;
    public long groupSizeBytes;
    public String groupName;
    public String groupSize;
    public int groupIcon;
    public boolean isGroupChecked;
    public boolean halfCheck;
    private final List<JunkChildType> mChildren = new ArrayList<>();

    public List<JunkChildType> getChildren() {
        return mChildren;
    }

    public boolean hasChild() {
        return !mChildren.isEmpty();
    }
}
