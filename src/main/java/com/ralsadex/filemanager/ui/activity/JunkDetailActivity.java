/*
 * Shows the junk scan result as an expandable list of groups and children, where groups with
 * groupFlag 0 also hold sub-children, and lets the user choose what to clean. initData wires the
 * adapter's check-box callbacks and then getScanResultData loads the result into mGroupList and
 * the adapter. Every check-box callback adjusts the shared totals mTotalCheckedSize and
 * mTotalSelectedNum, then refreshes the size label and clean button and redraws the pinned header.
 * A sticky header outside the list mirrors the group at the top of the list through the
 * header-update callbacks. Pressing clean packs every child and the visible child icons into
 * CleanAnimData, hands it and the checked size to singletons, and swaps this screen for
 * CleanJunkAnimActivity.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkGroupTitle;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkSubChildType;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.junkclean.CleanAnimData;
import com.ralsadex.filemanager.logic.model.junkclean.JunkScanModel;
import com.ralsadex.filemanager.logic.model.junkclean.JunkScanModelImpl;
import com.ralsadex.filemanager.logic.model.junkclean.JunkScanResult;
import com.ralsadex.filemanager.ui.adapter.MyExpandableListAdapter;
import com.ralsadex.filemanager.ui.delegate.JunkDetailDelegate;
import com.ralsadex.filemanager.ui.view.ObservableScrollViewCallbacks;
import com.ralsadex.filemanager.ui.view.ScrollState;
import com.ralsadex.filemanager.ui.view.widget.StickyObservableExpandListView;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.ToolsUtil;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JunkDetailActivity extends ActivityPresenter<JunkDetailDelegate>
        implements StickyObservableExpandListView.OnHeaderUpdateListener, ObservableScrollViewCallbacks {
    /**
     * Sum of the sizes of all checked items; callbacks add or subtract per item, and onNext resets
     * it from the scan result.
     */
    private long mTotalCheckedSize;
    /**
     * Count of checked leaf items, meaning sub-children in groupFlag 0 groups and children
     * elsewhere; it decides whether the clean button is enabled.
     */
    private int mTotalSelectedNum = 0;
    private long mTotalJunkSize;
    private MyExpandableListAdapter mAdapter;
    private List<JunkGroupTitle> mGroupList;
    /**
     * Group now shown in the pinned header, or -1 when hidden; callbacks pass it to
     * updatePinnedHeader, so a check change while it is -1 keeps the header hidden.
     */
    private int mGroupPosition = -1;
    /**
     * Only read by computeExtraHeadOffsetsY; this class never assigns it after its initial 0.
     */
    private int mCurrentOffset = 0;
    private JunkScanModel mJunkScanModel;
    private StickyObservableExpandListView mListView;
    /**
     * Set when the user starts a clean, so onDestroy leaves the running scan alone.
     */
    private boolean mIsClean = false;
    private View headerView;
    private ViewHolder mViewHolder;

    @Override
    protected Class<JunkDetailDelegate> getDelegateClass() {
        return JunkDetailDelegate.class;
    }

    @Override
    protected void initData() {
        super.initData();
        mListView = mViewDelegate.getListView();
        mViewHolder = new ViewHolder();
        mViewDelegate.setOnHeaderUpdateListener(this);
        mAdapter = new MyExpandableListAdapter(mViewDelegate.getActivity());
        // Sub-child check: the adapter supplies the size and count that changed, applied with the
        // sign of isCheck; for example, unchecking 2 items totalling 300 lowers the count by 2 and
        // the size by 300.
        mAdapter.setSubChildClickListener(new MyExpandableListAdapter.SubChildClickListener() {
            @Override
            public void onCheckBoxClickListener(boolean isCheck, long junksize, int checkNum) {
                // Captured before the totals change so updateCleanButtonInfo can tell whether the
                // count rose from zero.
                int lastSelectedNum = mTotalSelectedNum;
                if (isCheck) {
                    mTotalSelectedNum += checkNum;
                    mTotalCheckedSize += junksize;
                } else {
                    mTotalCheckedSize -= junksize;
                    mTotalSelectedNum -= checkNum;
                }
                mViewDelegate.setCleanSizeAndUnit(ToolsUtil.getSizeShow(mTotalCheckedSize));
                updateCleanButtonInfo(lastSelectedNum);
                updatePinnedHeader(mGroupPosition, true);
            }
        });
        mAdapter.setChildClickListerner(new MyExpandableListAdapter.ChildCheckBoxClickListener() {
            @Override
            public void onChildCheckBoxClick(boolean isCheck, int pos, int position, int checkNum) {
                JunkGroupTitle junkGroupTitle = mGroupList.get(pos);
                JunkChildType junkChildType = mGroupList.get(pos).getChildren().get(position);
                int lastSelectedNum = mTotalSelectedNum;
                // In groupFlag 0 groups the child is only a container: just the sub-children whose
                // state differs are flipped and counted, so checking a child with 3 sub-children,
                // 1 already checked, adds 2 to the count and adds those two sizes.
                if (junkGroupTitle.groupFlag == 0) {
                    List<JunkSubChildType> mSubList = junkChildType.getChildren();
                    for (JunkSubChildType junkSubChildType : mSubList) {
                        if (junkSubChildType.mCachInfo.isCheck() != isCheck) {
                            junkSubChildType.setJunkModelChecked(isCheck);
                            int changeNum = isCheck ? 1 : -1;
                            mTotalCheckedSize += (changeNum * junkSubChildType.mCachInfo.getSize());
                            mTotalSelectedNum += changeNum;
                        }
                    }
                } else {
                    // Other groups count the child itself, using the child's junkSize and the
                    // adapter's checkNum.
                    junkChildType.setJunkModelChecked(isCheck);
                    if (isCheck) {
                        mTotalCheckedSize += junkChildType.junkSize;
                        mTotalSelectedNum += checkNum;
                    } else {
                        mTotalCheckedSize -= junkChildType.junkSize;
                        mTotalSelectedNum -= checkNum;
                    }
                }
                mViewDelegate.setCleanSizeAndUnit(ToolsUtil.getSizeShow(mTotalCheckedSize));
                updateCleanButtonInfo(lastSelectedNum);
                updatePinnedHeader(mGroupPosition, true);
            }
        });
        mAdapter.setGroupClickListener(new MyExpandableListAdapter.GroupCheckBoxClickListener() {
            @Override
            public void onGroupCheckBoxClick(boolean isCheck, int pos) {
                JunkGroupTitle junkGroupTitle = mGroupList.get(pos);
                List<JunkChildType> mclist = junkGroupTitle.getChildren();
                int lastSelectedNum = mTotalSelectedNum;
                // Same per-sub-child rule as the child callback, applied across every child of a
                // groupFlag 0 group, flipping only those whose state differs.
                if (junkGroupTitle.groupFlag == 0) {
                    for (JunkChildType junkChildType : mclist) {
                        List<JunkSubChildType> mSubList = junkChildType.getChildren();
                        for (JunkSubChildType junkSubChildType : mSubList) {
                            if (junkSubChildType.mCachInfo.isCheck() != isCheck) {
                                junkSubChildType.mCachInfo.setCheck(isCheck);
                                int changeNum = isCheck ? 1 : -1;
                                mTotalCheckedSize += (changeNum * junkSubChildType.mCachInfo.getSize());
                                mTotalSelectedNum += changeNum;
                            }
                        }
                    }
                } else {
                    for (JunkChildType junkChildType : mclist) {
                        // Each child adds or removes one item and its junkSize, but only when
                        // setJunkModelChecked returns true, except in groupFlag 6 groups.
                        boolean flag = junkChildType.setJunkModelChecked(isCheck);
                        if (junkGroupTitle.groupFlag == 6) {
                            flag = true;//该分组的每一项都计入选中数量和大小
                        }
                        if (flag) {
                            if (isCheck) {
                                mTotalCheckedSize += junkChildType.junkSize;
                                mTotalSelectedNum++;
                            } else {
                                mTotalCheckedSize -= junkChildType.junkSize;
                                mTotalSelectedNum--;
                            }
                        }
                    }
                }
                mViewDelegate.setCleanSizeAndUnit(ToolsUtil.getSizeShow(mTotalCheckedSize));
                updateCleanButtonInfo(lastSelectedNum);
                updatePinnedHeader(mGroupPosition, true);
            }
        });
        //分组列表第一个view高度位为0
        addFakeListViewHeader();
        // Consumes every group click by returning true and toggles expansion itself; a group
        // without children neither expands nor collapses.
        mViewDelegate.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                JunkGroupTitle group = mGroupList.get(groupPosition);
                if (group.getChildren().isEmpty()) {
                    return true;
                } else {
                    if (mViewDelegate.getListView().isGroupExpanded(groupPosition)) {
                        mViewDelegate.getListView().collapseGroup(groupPosition);
                    } else {
                        mViewDelegate.getListView().expandGroup(groupPosition);
                    }
                }
                return true;
            }
        });
        mViewDelegate.setScrollViewCallbacks(this);
        // The model is created and queried only after the adapter listeners and list callbacks are
        // in place, so incoming data finds them ready.
        mJunkScanModel = new JunkScanModelImpl();
        getScanResultData();
    }

    @Override
    public void onBackPressed() {
        BackpressedUtil.finishActivity(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan unless a clean was started from this screen.
        resetScanStatus();
    }

    /**
     * 展开第一个有数据的缓存项
     */
    private void expandTheFirstHasDataGroup() {
        // Expands, without animation, the first group whose groupSizeBytes is non-zero; an empty
        // or missing list leaves every group collapsed.
        if (mGroupList == null || mGroupList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mGroupList.size(); i++) {
            JunkGroupTitle junkGroupTitle = mGroupList.get(i);
            if (junkGroupTitle.groupSizeBytes != 0) {
                mListView.expandGroup(i, false);
                break;
            }
        }
    }

    private void addFakeListViewHeader() {
        headerView = new View(this);
        // Zero height with full width, disabled and not clickable, so the extra list row takes no
        // space and ignores taps.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerView.setEnabled(false);
        headerView.setClickable(false);
        mViewDelegate.addFakeListViewHeader(headerView);
    }

    @Override
    protected void bindEvenListener() {
        mViewDelegate.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackpressedUtil.finishActivity(getActivity());
            }
        });
        mViewDelegate.setCleanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before finishing so the list and its on-screen rows can still be read;
                // mIsClean is set before finishActivitySelf so the coming onDestroy skips
                // stopScan.
                prepareCleanData();
                mIsClean = true;
                Intent intent = new Intent(getActivity(), CleanJunkAnimActivity.class);
                BackpressedUtil.finishActivitySelf(getActivity());
                BackpressedUtil.startActivity(intent);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerJunkClean);
            }
        });
    }

    private void prepareCleanData() {
        // Collects every child of every group, checked or not, plus the icon views of child rows
        // now on screen.
        ArrayList<JunkChildType> arrayList = new ArrayList<>();
        int groupCount = mListView.getExpandableListAdapter().getGroupCount();
        // Stays true only if no group is expanded; mIsNeedExpand gets whether one is.
        boolean noGroupExpanded = true;

        for (int i = 0; i < groupCount; i++) {
            JunkGroupTitle group = (JunkGroupTitle) mListView.getExpandableListAdapter().getGroup(i);
            arrayList.addAll(group.getChildren());
            if (noGroupExpanded && mListView.isGroupExpanded(i)) {
                noGroupExpanded = false;
            }
        }

        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        ArrayList<ImageView> viewList = new ArrayList<>();
        // getChildAt indexes on-screen rows from 0, so rows first through last map to 0 through
        // last minus first; rows whose tag is not a ChildHolder, such as group rows, are skipped.
        for (int i = 0; i <= last - first; i++) {
            if (mListView.getChildAt(i) == null) {
                continue;
            }
            Object tag = mListView.getChildAt(i).getTag();
            if (tag instanceof MyExpandableListAdapter.ChildHolder) {
                MyExpandableListAdapter.ChildHolder holder = (MyExpandableListAdapter.ChildHolder) tag;
                viewList.add(holder.getImage_child_icon());
            }
        }
        CleanAnimData cleanAnimData = new CleanAnimData();
        cleanAnimData.mIsNeedExpand = !noGroupExpanded;
        cleanAnimData.mJunkChildTypes = arrayList;
        cleanAnimData.mViewList = viewList;
        // The checked total goes to JunkManager and the animation data to GlobalConstants, where
        // the next screen can read them after this one finishes.
        JunkManager.getInstance().setCleanEndDataSize(mTotalCheckedSize);
        GlobalConstants.getInstance().setCleanAnimData(cleanAnimData);
    }

    private void resetScanStatus() {
        if (!mIsClean) {
            JunkManager.getInstance().stopScan();
        }
    }

    /**
     * Disables the button at zero and enables it only when the count crosses up from below 1: last
     * 0 and now 3 enables it, while last 2 and now 5 changes nothing.
     */
    private void updateCleanButtonInfo(int lastSelectedNum) {
        if (mTotalSelectedNum == 0) {
            mViewDelegate.changeCleanButtonStatus(false);
        } else if (lastSelectedNum < 1 && mTotalSelectedNum > 0) {
            mViewDelegate.changeCleanButtonStatus(true);
        }
    }

    /**
     * Counts checked leaf items from the model flags, sub-children for groupFlag 0 and children
     * otherwise; any exception, including one from a null mGroupList, yields 0.
     */
    private int getRealChildCheckedNum() {
        int checkedNum = 0;
        try {
            for (JunkGroupTitle junkGroupTitle : mGroupList) {
                if (junkGroupTitle.groupFlag == 0) {
                    for (JunkChildType junkChildType : junkGroupTitle.getChildren()) {
                        for (JunkSubChildType junkSubChildType : junkChildType.getChildren()) {
                            if (junkSubChildType.isChildChecked) {
                                checkedNum++;
                            }
                        }
                    }
                } else {
                    for (JunkChildType junkChildType : junkGroupTitle.getChildren()) {
                        if (junkChildType.isChildChecked) {
                            checkedNum++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            checkedNum = 0;
        }
        return checkedNum;
    }

    /**
     * 获取垃圾扫描的结果数据
     */
    private void getScanResultData() {
        // The listener fills the screen in onNext; onStart and onCompleted do nothing.
        mJunkScanModel.getJunkScanResut(new OnModelLoadListener<JunkScanResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) {
                    finish();
                }
            }

            @Override
            public void onNext(JunkScanResult data) {
                // A null result or group list leaves the screen as it was.
                if (data == null || data.getGroupList() == null) {
                    return;
                }
                mGroupList = data.getGroupList();
                mTotalCheckedSize = data.getCheckedSize();
                mTotalJunkSize = data.getTotalSize();
                mViewDelegate.setTotalJunkSize(getActivity().getString(R.string.total) + ":" + ToolsUtil.formatSizeForJunkHeader(mTotalJunkSize));
                // The count is rebuilt from the model flags while the size comes straight from the
                // result, and both then drive the label and the button.
                int lastSelectedNum = mTotalSelectedNum;
                mTotalSelectedNum = getRealChildCheckedNum();
                mAdapter.addData(data.getGroupList());
                mViewDelegate.setAdapter(mAdapter);
                expandTheFirstHasDataGroup();
                mViewDelegate.setCleanSizeAndUnit(ToolsUtil.getSizeShow(mTotalCheckedSize));
                updateCleanButtonInfo(lastSelectedNum);
            }
        });
    }

    @Override
    public void updatePinnedHeader(int firstVisibleGroupPos, boolean isRefresh) {
        // A negative position hides the sticky header; otherwise it is rebound only when the top
        // group changes or isRefresh is set, as after a check change.
        if (firstVisibleGroupPos < 0) {
            mViewHolder.headerView.setVisibility(View.INVISIBLE);
            return;
        }
        if (mGroupPosition != firstVisibleGroupPos || isRefresh) {
            mGroupPosition = firstVisibleGroupPos;
            updateHeader(headerView, firstVisibleGroupPos);
        }
        mViewHolder.headerView.setVisibility(View.VISIBLE);
    }

    /**
     * holds references to headerview's subviews we need here
     */
    class ViewHolder {
        /**
         * Looked up on the activity layout rather than on list rows, so these views belong to the
         * pinned header drawn outside the list.
         */
        TextView textName = (TextView) findViewById(R.id.groupName);
        TextView textSize = (TextView) findViewById(R.id.groupSize);
        ImageView expandIcon = (ImageView) findViewById(R.id.expandable_state);
        ImageView groupIcon = (ImageView) findViewById(R.id.groupIcon);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_group);
        ImageView halfIcon = (ImageView) findViewById(R.id.image_half);
        View headerView = findViewById(R.id.item_header);

        public ViewHolder() {
            checkBox.setFocusableInTouchMode(true);
            //为checkbox设置监听事件
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the toggle to the adapter for the group now pinned in the header.
                    mAdapter.onGroupClick(mGroupPosition);
                }
            });

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the first visible flat position to its group and toggles that group's
                    // expansion, matching the list's own group-click handling.
                    int pos = mViewDelegate.getListView().getFirstVisiblePosition();
                    long packedPos = mViewDelegate.getListView().getExpandableListPosition(pos);

                    final int firstVisibleGroupPos = StickyObservableExpandListView.getPackedPositionGroup(packedPos);
                    if (firstVisibleGroupPos != -1) {
                        if (mViewDelegate.getListView().isGroupExpanded(firstVisibleGroupPos)) {
                            mViewDelegate.getListView().collapseGroup(firstVisibleGroupPos);
                        } else {
                            mViewDelegate.getListView().expandGroup(firstVisibleGroupPos);
                        }
                    }
                }
            });
        }
    }

    private void updateHeader(View headerView, int firstVisibleGroupPos) {
        // Binds name, icon and size of the group, then shows the arrow and check controls only
        // when it has children; a childless group hides the arrow and half icon and makes the
        // check box invisible.
        JunkGroupTitle firstVisibleGroup = (JunkGroupTitle) mAdapter.getGroup(firstVisibleGroupPos);
        //set group title name
        mViewHolder.textName.setText(firstVisibleGroup.groupName);
        //set group icon
        mViewHolder.groupIcon.setImageResource(firstVisibleGroup.groupIcon);
        //set groupsize
        mViewHolder.textSize.setText(firstVisibleGroup.groupSize);
        if (firstVisibleGroup.hasChild()) {
            if (mViewDelegate.getListView().isGroupExpanded(firstVisibleGroupPos)) {
                mViewHolder.expandIcon.setImageResource(R.drawable.junk_clean_first_level_arrow_up);
            } else {
                mViewHolder.expandIcon.setImageResource(R.drawable.junk_clean_first_level_arrow_down);
            }
            mViewHolder.expandIcon.setVisibility(View.VISIBLE);
            //set check box
            mViewHolder.checkBox.setVisibility(View.VISIBLE);
            mViewHolder.checkBox.setChecked(firstVisibleGroup.isGroupChecked);
            //set half_check
            if (firstVisibleGroup.halfCheck) {
                mViewHolder.halfIcon.setVisibility(View.VISIBLE);
                mViewHolder.checkBox.setVisibility(View.GONE);
                //为half_checkbox设置监听事件
                mViewHolder.halfIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.onGroupClick(mGroupPosition);
                    }
                });
            } else {
                mViewHolder.halfIcon.setVisibility(View.GONE);
                mViewHolder.checkBox.setVisibility(View.VISIBLE);
                mViewHolder.checkBox.setChecked(firstVisibleGroup.isGroupChecked);
            }
        } else {
            mViewHolder.checkBox.setVisibility(View.INVISIBLE);
            mViewHolder.expandIcon.setVisibility(View.GONE);
            mViewHolder.halfIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideHeaderView() {
        // Resetting to -1 makes the next updatePinnedHeader with a valid position rebind the
        // header.
        mGroupPosition = -1;
        mViewHolder.headerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        // Before layout the measured height is 0, so the 56dp dimension is returned instead.
        int height = mViewHolder.headerView.getMeasuredHeight();
        if (height == 0) {
            height = (int) getResources().getDimension(R.dimen.material_56dp);
        }
        return height;
    }

    @Override
    public void onTopTrans(int translationY) {
        // Moves the header by the offset the list supplies, pushing it up as the next group
        // arrives.
        mViewHolder.headerView.setTranslationY(translationY);
    }

    /**
     * Scroll and touch callbacks need no handling here.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public int computeExtraHeadOffsetsY() {
        return mCurrentOffset;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent records the span this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
