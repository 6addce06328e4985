/*
 * Drives an ExpandableListView over three levels: group rows come from mGroupList, and child rows
 * come from each group's children. Sub children are drawn as extra rows inside each child view's
 * container, not as list items. Group and child checkbox taps only report the wanted state to
 * their listener and rely on it to change the items. A sub-child tap changes its own item through
 * setJunkModelChecked before it reports. In all three cases refreshCheckState then rebuilds the
 * display flags and notifyDataSetChanged redraws.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkGroupTitle;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkSubChildType;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.utils.AppIconLoader;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk list: groups, their children (apps) and, in group flag 0, the children's cache items.
 * A checkbox tap tells its listener first; the check flags of the rows are then recomputed from
 * the items.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    public interface SubChildClickListener {
        void onCheckBoxClickListener(boolean isCheck, long junksize, int checkNum);
    }

    public interface ChildCheckBoxClickListener {
        void onChildCheckBoxClick(boolean isCheck, int pos, int position, int checkNum);
    }

    public interface GroupCheckBoxClickListener {
        void onGroupCheckBoxClick(boolean isCheck, int pos);
    }

    private final Context mContext;
    /**
     * Owned by the adapter and only ever appended to; getGroup and getChild hand out the live
     * items.
     */
    private final List<JunkGroupTitle> mGroupList = new ArrayList<>();
    private SubChildClickListener mSubChildClickListener;
    private ChildCheckBoxClickListener mChildClickListener;
    private GroupCheckBoxClickListener mGroupClickListener;

    public MyExpandableListAdapter(Context context) {
        mContext = context;
    }

    public void setSubChildClickListener(SubChildClickListener listener) {
        mSubChildClickListener = listener;
    }

    public void setChildClickListerner(ChildCheckBoxClickListener listener) {
        mChildClickListener = listener;
    }

    public void setGroupClickListener(GroupCheckBoxClickListener listener) {
        mGroupClickListener = listener;
    }

    /**
     * Adds to the groups already held rather than replacing them. Flags are derived before the
     * redraw, so the first drawing already shows them.
     */
    public void addData(List<JunkGroupTitle> groups) {
        mGroupList.addAll(groups);
        for (JunkGroupTitle group : groups) {
            refreshCheckState(group);
        }
        notifyDataSetChanged();
    }

    /**
     * Checks the whole group, or unchecks it when it is fully checked.
     */
    public void onGroupClick(int groupPosition) {
        // A position out of range is ignored, and no listener is told.
        if (groupPosition < 0 || groupPosition >= mGroupList.size()) {
            return;
        }
        JunkGroupTitle group = mGroupList.get(groupPosition);
        if (mGroupClickListener != null) {
            // Passes the opposite of the full-check flag. A half-checked group is not fully
            // checked, so a tap on it asks to check everything.
            mGroupClickListener.onGroupCheckBoxClick(!group.isGroupChecked, groupPosition);
        }
        // The flags are then recomputed from the items, so the visible state changes only if the
        // listener has changed them.
        refresh(group);
    }

    private void refresh(JunkGroupTitle group) {
        refreshCheckState(group);
        notifyDataSetChanged();
    }

    /**
     * Recomputes the row flags from the items' own check state: a child is checked when all its
     * sub children are, the group when all children are, half when only some are.
     */
    private static void refreshCheckState(JunkGroupTitle group) {
        int checked = 0;
        for (JunkChildType child : group.getChildren()) {
            // A child with no sub children keeps whatever isChildChecked it already has. Only
            // children with sub children get their flag derived here.
            if (!child.getChildren().isEmpty()) {
                boolean all = true;
                for (JunkSubChildType sub : child.getChildren()) {
                    sub.isChildChecked = sub.mCachInfo.isCheck();
                    // The &= means one unchecked sub child leaves the child unchecked. For
                    // example, two of three checked gives false.
                    all &= sub.isChildChecked;
                }
                child.isChildChecked = all;
            }
            if (child.isChildChecked) {
                checked++;
            }
        }
        // When hasChild() is false the group is never checked. With 4 children and 2 checked,
        // isGroupChecked is false and halfCheck is true. With 4 of 4 checked, halfCheck is false.
        group.isGroupChecked = group.hasChild() && checked == group.getChildren().size();
        group.halfCheck = checked > 0 && !group.isGroupChecked;
    }

    /**
     * Falls back to the package name when PackageManager has no such package, so rows for apps
     * that are not installed still show a name.
     */
    private String appLabel(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids shift whenever groups or
        // children change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group views are reused without a holder, so every view is looked up again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.junk_group_item, parent, false);
        }
        JunkGroupTitle group = mGroupList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.groupName)).setText(group.groupName);
        ((TextView) convertView.findViewById(R.id.groupSize)).setText(group.groupSize);
        ((ImageView) convertView.findViewById(R.id.groupIcon)).setImageResource(group.groupIcon);
        ((ImageView) convertView.findViewById(R.id.expandable_state)).setImageResource(isExpanded
                ? R.drawable.junk_clean_first_level_arrow_up : R.drawable.junk_clean_first_level_arrow_down);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_group);
        View half = convertView.findViewById(R.id.image_half);
        checkBox.setChecked(group.isGroupChecked);
        // Exactly one of the checkbox and the half image is visible, chosen by halfCheck.
        checkBox.setVisibility(group.halfCheck ? View.GONE : View.VISIBLE);
        half.setVisibility(group.halfCheck ? View.VISIBLE : View.GONE);
        // Both views share one listener, so a tap on the half image also goes through
        // onGroupClick.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGroupClick(groupPosition);
            }
        };
        checkBox.setOnClickListener(click);
        half.setOnClickListener(click);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.junk_child_item, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final JunkGroupTitle group = mGroupList.get(groupPosition);
        final JunkChildType child = group.getChildren().get(childPosition);
        // The label is looked up through PackageManager on every bind.
        holder.mName.setText(appLabel(child.junkpkgname));
        holder.mSize.setText(ToolsUtil.convertStorage(child.junkSize));
        // A nonzero childIcon resource wins; otherwise the app icon is loaded by package name.
        if (child.childIcon != 0) {
            holder.image_child_icon.setImageResource(child.childIcon);
        } else {
            AppIconLoader.getInstance().loadInto(holder.image_child_icon, child.junkpkgname, true);
        }
        holder.mCheckBox.setChecked(child.isChildChecked);
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChildClickListener != null) {
                    // Like the group box, this asks for the opposite of the current flag and
                    // leaves changing the items to the listener; checkNum is always 1 here.
                    mChildClickListener.onChildCheckBoxClick(!child.isChildChecked, groupPosition, childPosition, 1);
                }
                refresh(group);
            }
        });
        // Sub rows are rebuilt on every bind because a recycled container may still hold the rows
        // of another child.
        holder.mSubContainer.removeAllViews();
        for (final JunkSubChildType sub : child.getChildren()) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.junk_sub_child_item, holder.mSubContainer, false);
            ((TextView) row.findViewById(R.id.sub_child_name)).setText(sub.mCachInfo.getFilePath());
            ((TextView) row.findViewById(R.id.sub_child_size)).setText(ToolsUtil.convertStorage(sub.mCachInfo.getSize()));
            CheckBox subBox = (CheckBox) row.findViewById(R.id.checkbox_sub_child);
            subBox.setChecked(sub.isChildChecked);
            subBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCheck = !sub.isChildChecked;
                    // This tap changes the sub child itself, unlike the group and child taps,
                    // which leave that to their listeners.
                    sub.setJunkModelChecked(isCheck);
                    if (mSubChildClickListener != null) {
                        // The file's size is sent whichever way the box turned, so the listener
                        // must use isCheck to add it or take it away.
                        mSubChildClickListener.onCheckBoxClickListener(isCheck, sub.mCachInfo.getSize(), 1);
                    }
                    refresh(group);
                }
            });
            holder.mSubContainer.addView(row);
        }
        return convertView;
    }

    /**
     * The tag of every child row.
     */
    public static class ChildHolder {
        ImageView image_child_icon;
        TextView mName;
        TextView mSize;
        CheckBox mCheckBox;
        LinearLayout mSubContainer;

        ChildHolder(View view) {
            image_child_icon = (ImageView) view.findViewById(R.id.image_child_icon);
            mName = (TextView) view.findViewById(R.id.child_name);
            mSize = (TextView) view.findViewById(R.id.child_size);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_child);
            mSubContainer = (LinearLayout) view.findViewById(R.id.sub_child_container);
        }

        public ImageView getImage_child_icon() {
            return image_child_icon;
        }
    }
}
