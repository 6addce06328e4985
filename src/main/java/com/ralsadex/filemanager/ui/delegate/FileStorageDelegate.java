/*
 * Builds the storage browser page: a horizontal breadcrumb list above a vertical file list, with
 * status views, two bottom bars and a "more" popup. Views are looked up by id in initWidget, which
 * must run before any other method. After that the page only shows, hides and scrolls views and
 * attaches listeners supplied by the caller, holding no file state of its own. The operation bar
 * serves selection, while the confirm bar, with its paste button, serves a pending copy or move.
 * Popup row listeners and grey overlays are looked up in the inflated popup view on each call
 * rather than kept in fields.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.adapter.FileStorageFileListAdapter;
import com.ralsadex.filemanager.ui.adapter.FileStorageNavigationAdapter;

/**
 * The storage page: breadcrumb bar, file list with its empty and no-result states, the bottom
 * operation bar, the copy/move confirm bar and the "more" popup.
 */
public class FileStorageDelegate extends AppDelegate {
    private RecyclerView mFileList;
    private RecyclerView mNavList;
    /**
     * Kept so the caller can read the scroll state, and so file scrolling can use an offset.
     */
    private LinearLayoutManager mFileListManager;
    private View mNavBar;
    private View mTopLevelDir;
    private View mNavArrow;
    /**
     * An overlay on the breadcrumb bar, toggled by setViewOnNavShowStatus.
     */
    private View mNavCover;
    private View mEmptyView;
    private View mNoSearchResult;
    private View mOperationBar;
    private View mConfirmBar;
    private TextView mMoveOrCopy;
    private PopupWindow mMoreWindow;
    private View mMoreView;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_file_storage;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mFileList = (RecyclerView) rootView.findViewById(R.id.rv_storage_files);
        mFileListManager = new LinearLayoutManager(getActivity());
        mFileList.setLayoutManager(mFileListManager);
        // Animates item inserts, removals and moves in the file list.
        mFileList.setItemAnimator(new DefaultItemAnimator());
        mNavList = (RecyclerView) rootView.findViewById(R.id.rv_storage_nav);
        // Horizontal and not reversed, so the crumbs run left to right.
        mNavList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mNavBar = rootView.findViewById(R.id.rl_storage_nav);
        mTopLevelDir = rootView.findViewById(R.id.tv_storage_top);
        mNavArrow = rootView.findViewById(R.id.iv_nav_arrow);
        mNavCover = rootView.findViewById(R.id.v_nav_cover);
        mEmptyView = rootView.findViewById(R.id.tv_storage_empty);
        mNoSearchResult = rootView.findViewById(R.id.tv_no_search_result);
        mOperationBar = rootView.findViewById(R.id.ll_bottom_menu);
        mConfirmBar = rootView.findViewById(R.id.ll_file_operation_confirm);
        mMoveOrCopy = (TextView) rootView.findViewById(R.id.tv_operation_paste);
        // The popup content is inflated without a parent and held in mMoreView, so the row setters
        // can find its children later.
        mMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_more, null);
        // true makes the window focusable, so it takes key events such as back while it is open.
        mMoreWindow = new PopupWindow(mMoreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public LinearLayoutManager getFileListRecyclerviewLinearLayoutManager() {
        return mFileListManager;
    }

    public void setFileListAdapter(FileStorageFileListAdapter adapter) {
        mFileList.setAdapter(adapter);
    }

    public void setFileNavigationAdapter(FileStorageNavigationAdapter adapter) {
        mNavList.setAdapter(adapter);
    }

    public void setNavArrowStatus(int visibility) {
        mNavArrow.setVisibility(visibility);
    }

    public void scroolFileNavigationRecyclerviewToPosition(int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            mNavList.scrollToPosition(position);
        }
    }

    public void scroolFileListRecyclerviewToPosition(int position) {
        // An offset of 0 puts the item's top at the list's top, whereas scrollToPosition only
        // scrolls far enough to bring the item into view.
        mFileListManager.scrollToPositionWithOffset(position, 0);
    }

    public void setTopLevelDirFileNavigationViewListener(View.OnClickListener listener) {
        mTopLevelDir.setOnClickListener(listener);
    }

    /** A listing (not a search) is shown: an empty folder shows the empty state. */
    public void setNoDataStatus() {
        mEmptyView.setVisibility(View.VISIBLE);
        mNoSearchResult.setVisibility(View.GONE);
    }

    public void setHasDataStatus() {
        // Both status views are hidden, so only the list shows.
        mEmptyView.setVisibility(View.GONE);
        mNoSearchResult.setVisibility(View.GONE);
    }

    public void setNoFileSearchTips() {
        // Only the no-result tip changes. The empty view keeps whatever state it had.
        mNoSearchResult.setVisibility(View.VISIBLE);
    }

    public void setNoFileSearchTIpsGone() {
        mNoSearchResult.setVisibility(View.GONE);
    }

    public void changeBottonFileOperationShowState(boolean show) {
        // This bar takes a boolean, while the confirm bar below takes a raw visibility constant.
        mOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void changeBottonFileOperationConfirmShowState(int visibility) {
        mConfirmBar.setVisibility(visibility);
    }

    public void setMoveOrCopyText(String text) {
        // Sets the label of the paste button in the confirm bar, which the caller chooses for the
        // pending operation.
        mMoveOrCopy.setText(text);
    }

    public void setViewOnNavShowStatus(int visibility) {
        mNavCover.setVisibility(visibility);
    }

    public void changeTopNavigationBackground(boolean selectMode) {
        // One colour while selecting, and the normal bar colour otherwise.
        mNavBar.setBackgroundResource(selectMode ? R.color.storage_nav_select_bg : R.color.storage_bar_bg);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        // The bottom bar buttons are looked up on each call, and calling a setter again replaces
        // the earlier listener.
        rootView.findViewById(R.id.tv_operation_delete).setOnClickListener(listener);
    }

    public void setCopyClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_operation_copy).setOnClickListener(listener);
    }

    public void setMoveClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_operation_move).setOnClickListener(listener);
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_operation_more).setOnClickListener(listener);
    }

    public void setMoveOrCopyClickListener(View.OnClickListener listener) {
        mMoveOrCopy.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_operation_cancel).setOnClickListener(listener);
    }

    public void setRenameClickListener(View.OnClickListener listener) {
        // Popup rows are found in the popup's own view, not in rootView, because the popup is not
        // part of the page layout.
        mMoreView.findViewById(R.id.tv_more_rename).setOnClickListener(listener);
    }

    public void setDetailClickListener(View.OnClickListener listener) {
        mMoreView.findViewById(R.id.tv_more_detail).setOnClickListener(listener);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        mMoreView.findViewById(R.id.tv_more_share).setOnClickListener(listener);
    }

    public void setEncryptClickListener(View.OnClickListener listener) {
        mMoreView.findViewById(R.id.tv_more_encrypt).setOnClickListener(listener);
    }

    public void setRenameAndDetailGreyStatus(int visibility) {
        // VISIBLE lays a grey overlay over rename and detail, and GONE clears it. The two always
        // change together.
        mMoreView.findViewById(R.id.v_rename_grey).setVisibility(visibility);
        mMoreView.findViewById(R.id.v_detail_grey).setVisibility(visibility);
    }

    public void setShareGreyStatus(int visibility) {
        mMoreView.findViewById(R.id.v_share_grey).setVisibility(visibility);
    }

    public void setEncryptGreyStatus(int visibility) {
        mMoreView.findViewById(R.id.v_encrypt_grey).setVisibility(visibility);
    }

    public void showPoupWindow(View anchor) {
        // Drops below the anchor from its left edge, unlike the bottom-right placement used on the
        // category screens.
        mMoreWindow.showAsDropDown(anchor);
    }

    public void dismissPoupWindow() {
        if (mMoreWindow.isShowing()) {
            mMoreWindow.dismiss();
        }
    }
}
