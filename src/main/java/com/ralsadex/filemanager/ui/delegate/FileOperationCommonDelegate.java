/*
 * Holds the views and popups that every file-listing screen needs for selecting files and acting
 * on them, and hands their clicks to the owning activity through setters. The view fields must be
 * bound before initWidget runs, since initWidget uses the list. It gives the list a vertical
 * layout and builds the "more" popup from its own layout, keeping references to its four rows and
 * four grey overlays. Selection mode is driven from outside: changeEnterSelectStatus shows the
 * bars, the count and all-selected setters update the header, and the grey setters enable or
 * disable popup rows for the current selection. The toolbar menu is opt-in through useMoreMenu,
 * and subclasses react to it in onMoreMenuClicked.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;

/**
 * The file-operation part shared by the category, images, album and search screens: the selection
 * header (cancel, count, select all), the bottom bar (delete, copy, move, more), the "more" popup
 * (rename, detail, share, encrypt, each with a grey overlay that disables it), the list, the empty
 * tips, a progress dialog and toasts. Layouts include layout_file_select_header,
 * layout_file_operation_bar and layout_file_tips, and hold a RecyclerView with id recyclerview.
 */
public class FileOperationCommonDelegate extends AppDelegate {

    /**
     * The fields are package-private so the binder in this package can assign them.
     */
    @BindView(R.id.rl_select_header)
    View mSelectHeader;
    @BindView(R.id.iv_select_cancel)
    ImageView mIvSelectCancel;
    @BindView(R.id.tv_select_count)
    TextView mTvSelectCount;
    /**
     * Selected means "all selected"; the activities read and flip it.
     */
    @BindView(R.id.iv_select_all)
    public ImageView mTvSelectAllFiles;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout mBottomMenu;
    @BindView(R.id.tv_operation_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_operation_copy)
    TextView mTvCopy;
    @BindView(R.id.tv_operation_move)
    TextView mTvMove;
    @BindView(R.id.tv_operation_more)
    TextView mTvMore;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_file_tips)
    TextView mTvNoFileTips;
    @BindView(R.id.tv_no_search_tips)
    TextView mTvNoSearchTips;

    /**
     * Created once in initWidget and reused every time it is shown. It is null until then.
     */
    private PopupWindow mPopWindowForMore;
    private View mRenameGrey;
    private View mDetailGrey;
    private View mShareGrey;
    private View mEncryptGrey;
    private View mMoreRename;
    private View mMoreDetail;
    private View mMoreShare;
    private View mMoreEncrypt;

    /**
     * Provides no layout of its own. The screen subclasses return theirs.
     */
    @Override
    public int getRootLayoutId() {
        return 0;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // A subclass that sets its own manager after calling super replaces this one.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated without a parent, because the popup window hosts it rather than the screen.
        View moreView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_more, null);
        mMoreRename = moreView.findViewById(R.id.tv_more_rename);
        mMoreDetail = moreView.findViewById(R.id.tv_more_detail);
        mMoreShare = moreView.findViewById(R.id.tv_more_share);
        mMoreEncrypt = moreView.findViewById(R.id.tv_more_encrypt);
        mRenameGrey = moreView.findViewById(R.id.v_rename_grey);
        mDetailGrey = moreView.findViewById(R.id.v_detail_grey);
        mShareGrey = moreView.findViewById(R.id.v_share_grey);
        mEncryptGrey = moreView.findViewById(R.id.v_encrypt_grey);
        // The final true makes the window focusable, so it takes key events such as back while it
        // is open.
        mPopWindowForMore = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindowForMore.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, this lets a touch outside the window dismiss it.
        mPopWindowForMore.setOutsideTouchable(true);
    }

    /**
     * The toolbar's "more" button opens the menu of the category screens: search, sort, refresh,
     * select. The chosen entry (its string id) goes to onMoreMenuClicked, then to the tracker.
     */
    protected void useMoreMenu() {
        mBtnActionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
    }

    /**
     * A new PopupMenu is built on each click, so nothing about the menu is kept between showings.
     */
    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        Menu items = menu.getMenu();
        // entries and trackers must stay in the same order, because an item's order is its index
        // and is used to pick the tracker.
        int[] entries = {R.string.menu_search, R.string.menu_sort, R.string.menu_refresh, R.string.menu_select};
        final String[] trackers = {AnalyticsParams.mTrackerMoreMenuSearch, AnalyticsParams.mTrackerMoreMenuSort,
                AnalyticsParams.mTrackerMoreMenuRefresh, AnalyticsParams.mTrackerMoreMenuSelected};
        for (int i = 0; i < entries.length; i++) {
            // Each item gets group 0, the string resource as both id and title, and order i. For
            // example, sort gets id R.string.menu_sort and order 1, which later selects
            // mTrackerMoreMenuSort.
            items.add(0, entries[i], i, entries[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMoreMenuClicked(item.getItemId());
                // The tracker is sent after the subclass has handled the click.
                getTracker().send(trackers[item.getOrder()]);
                return true;
            }
        });
        menu.show();
    }

    /**
     * Does nothing here. Screens that call useMoreMenu override it and switch on the string id.
     */
    protected void onMoreMenuClicked(int resId) {
    }

    /**
     * Shows or hides the selection header and the bottom bar. Leaving also clears the "all" state
     * and closes the "more" popup.
     */
    public void changeEnterSelectStatus(boolean enter) {
        mSelectHeader.setVisibility(enter ? View.VISIBLE : View.GONE);
        mBottomMenu.setVisibility(enter ? View.VISIBLE : View.GONE);
        if (!enter) {
            mTvSelectAllFiles.setSelected(false);
            // The popup may still be open from the more button when selection ends.
            dismissPoupWindow();
        }
    }

    public void onFileSelectedCountsChanged(int count) {
        // The count fills the placeholder in file_selected_count, and zero is shown as it is.
        mTvSelectCount.setText(getActivity().getString(R.string.file_selected_count, count));
    }

    public void isAllFileSelected(boolean isAll) {
        mTvSelectAllFiles.setSelected(isAll);
    }

    /**
     * Each listener of the bottom bar and of the "more" popup passes through here, so a screen can
     * route the clicks elsewhere.
     */
    protected View.OnClickListener operationListener(View.OnClickListener listener) {
        // Returns the listener unchanged here, so by default clicks go straight to the given
        // listener.
        return listener;
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        mTvDelete.setOnClickListener(operationListener(listener));
    }

    public void setCopyClickListener(View.OnClickListener listener) {
        mTvCopy.setOnClickListener(operationListener(listener));
    }

    public void setMoveClickListener(View.OnClickListener listener) {
        mTvMove.setOnClickListener(operationListener(listener));
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        mTvMore.setOnClickListener(operationListener(listener));
    }

    public void setRenameClickListener(View.OnClickListener listener) {
        mMoreRename.setOnClickListener(operationListener(listener));
    }

    public void setDetailClickListener(View.OnClickListener listener) {
        mMoreDetail.setOnClickListener(operationListener(listener));
    }

    public void setShareClickListener(View.OnClickListener listener) {
        mMoreShare.setOnClickListener(operationListener(listener));
    }

    public void setEncryptClickListener(View.OnClickListener listener) {
        mMoreEncrypt.setOnClickListener(operationListener(listener));
    }

    public void setFileSelectCancelClickListener(View.OnClickListener listener) {
        // Cancel and select-all do not pass through operationListener.
        mIvSelectCancel.setOnClickListener(listener);
    }

    public void setSelectAllFilesClickListener(View.OnClickListener listener) {
        mTvSelectAllFiles.setOnClickListener(listener);
    }

    /**
     * Opens the "more" popup above the bottom bar, at the right edge.
     */
    public void showPoupWindow(View anchor) {
        // Anchored to the window's bottom-right corner and lifted by the bar's current height, so
        // it sits just above the bar. Before the bar is laid out its height is 0, and the popup
        // covers the bar.
        mPopWindowForMore.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, mBottomMenu.getHeight());
    }

    public void dismissPoupWindow() {
        // The window is null until initWidget has built it.
        if (mPopWindowForMore != null && mPopWindowForMore.isShowing()) {
            mPopWindowForMore.dismiss();
        }
    }

    public PopupWindow getPopWindowForMore() {
        return mPopWindowForMore;
    }

    /**
     * VISIBLE lays the grey overlay over the rows (disabled); GONE enables them.
     */
    public void setRenameAndDetailGreyStatus(int visibility) {
        mRenameGrey.setVisibility(visibility);
        mDetailGrey.setVisibility(visibility);
    }

    public void setEncryptGreyStatus(int visibility) {
        mEncryptGrey.setVisibility(visibility);
    }

    public void setShareGreyStatus(int visibility) {
        mShareGrey.setVisibility(visibility);
    }

    public void setNoFileTips() {
        mTvNoFileTips.setVisibility(View.VISIBLE);
    }

    public void setNoFileTIpsGone() {
        mTvNoFileTips.setVisibility(View.GONE);
    }

    public void setNoFileSearchTips() {
        mTvNoSearchTips.setText(R.string.no_file_search_result);
        mTvNoSearchTips.setVisibility(View.VISIBLE);
    }

    public void setNoFileSearchTips(int resId) {
        // An overload for screens that need a message other than the default no-result text.
        mTvNoSearchTips.setText(resId);
        mTvNoSearchTips.setVisibility(View.VISIBLE);
    }

    public void setNoFileSearchTIpsGone() {
        mTvNoSearchTips.setVisibility(View.GONE);
    }

    public void scroolRecyclerviewToPosition(int position) {
        // Negative positions, such as a not-found index, are ignored.
        if (position >= 0) {
            mRecyclerView.scrollToPosition(position);
        }
    }
}
