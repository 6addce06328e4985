/*
 * Drives the single-category list screen. Menu actions and category changes are sent to the
 * hosting activity as broadcasts rather than handled here. The "isChange" extra tells the receiver
 * which kind of message it holds: a category switch, or a menu type with an int. Picking a
 * category from the header popup either launches the dedicated images or safe-box screen, or
 * renames the header and asks the activity to reload. In selection mode the caller picks between
 * the shared file bar and an apps-only bar, whose four buttons are wired through index-based
 * setters.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.Intent;
import android.view.View;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.activity.FileCategoryImageViewActivity;
import com.ralsadex.filemanager.ui.activity.SafeBoxActivity;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;
import com.ralsadex.filemanager.utils.BackpressedUtil;

/**
 * The list of one category (FileCategoryViewActivity). Menu actions reach the activity as the
 * "action_category_data_change" broadcast: isChange=true with the new category in "data", or a
 * "menuType" (0 leave search, 1 sort with the sort resource in "data", 2 refresh, 3 select).
 * Apps get their own bottom bar (share, open, uninstall, detail).
 */
public class FileCategoryViewDelegate extends CategoryCommonDelegate {

    private static final String ACTION = "action_category_data_change";

    private View mAppsMenu;
    private View[] mAppButtons;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_file_category_view;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mAppsMenu = rootView.findViewById(R.id.ll_apps_menu);
        // The array order is fixed at 0 share, 1 open, 2 uninstall, 3 detail. The four listener
        // setters and setBtnUnable rely on these indexes.
        mAppButtons = new View[]{rootView.findViewById(R.id.tv_apps_share), rootView.findViewById(R.id.tv_apps_open),
                rootView.findViewById(R.id.tv_apps_uninstall), rootView.findViewById(R.id.tv_apps_detail)};
        // Wires the toolbar's more button to the shared popup menu, whose choices land in
        // onMoreMenuClicked.
        useMoreMenu();
    }

    @Override
    protected void onMoreMenuClicked(int resId) {
        switch (resId) {
            case R.string.menu_search:
                // Unlike the album screen, entering search sends no broadcast. Only leaving it
                // does, as menu type 0 from recoverView.
                setStartAnimation();
                setSearch(true);
                break;
            case R.string.menu_sort:
                showFileSortWindow();
                break;
            case R.string.menu_refresh:
                sendMenuBroadcast(2, 0);
                break;
            case R.string.menu_select:
                sendMenuBroadcast(3, 0);
                break;
            default:
                break;
        }
    }

    private void sendMenuBroadcast(int menuType, int data) {
        Intent intent = new Intent(ACTION);
        // false makes the receiver read menuType instead of treating data as a new category.
        intent.putExtra("isChange", false);
        intent.putExtra("menuType", menuType);
        intent.putExtra("data", data);
        getActivity().sendBroadcast(intent);
    }

    @Override
    protected void showCategoryMenu() {
        showCategoryWindow();
    }

    /**
     * Images and the safe box have screens of their own; any other category reloads this list.
     */
    @Override
    protected void setPopChange(int res) {
        if (res == R.string.category_image) {
            BackpressedUtil.startActivity(new Intent(getActivity(), FileCategoryImageViewActivity.class));
        } else if (res == R.string.category_safebox) {
            SafeBoxActivity.launch(getActivity());
        } else if (res != mCategory) {
            setHeader(getActivity().getString(res));
            Intent intent = new Intent(ACTION);
            intent.putExtra("isChange", true);
            intent.putExtra("data", res);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    protected void refreshFileCategory(int fileSortType) {
        sendMenuBroadcast(1, fileSortType);
    }

    @Override
    protected void recoverView() {
        sendMenuBroadcast(0, 0);
    }

    public void setAdapter(FileCategoryViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setNoFileTips(int category) {
        mTvNoFileTips.setText(getSearchNoText(category));
        setNoFileTips();
    }

    /**
     * appsMenu picks the apps bottom bar instead of the file bar.
     */
    public void changeEnterSelectStatus(boolean enter, boolean appsMenu) {
        // The parent shows the file bar on enter, so it is hidden afterwards when the apps bar
        // replaces it. For example, enter=true with appsMenu=true ends with the header and the
        // apps bar visible and the file bar gone, while enter=false hides every bar.
        changeEnterSelectStatus(enter);
        if (appsMenu) {
            mBottomMenu.setVisibility(View.GONE);
        }
        mAppsMenu.setVisibility(enter && appsMenu ? View.VISIBLE : View.GONE);
    }

    /**
     * true disables the app buttons (they act on exactly one app).
     */
    public void setBtnUnable(boolean unable) {
        for (View button : mAppButtons) {
            button.setEnabled(!unable);
            // An alpha of 0.4 dims the buttons while they are disabled, and 1 restores them.
            button.setAlpha(unable ? 0.4f : 1f);
        }
    }

    public void setAppsShareClickListener(View.OnClickListener listener) {
        mAppButtons[0].setOnClickListener(listener);
    }

    public void setAppsOpenClickListener(View.OnClickListener listener) {
        mAppButtons[1].setOnClickListener(listener);
    }

    public void setAppsUninstallClickListener(View.OnClickListener listener) {
        mAppButtons[2].setOnClickListener(listener);
    }

    public void setAppsDetailClickListener(View.OnClickListener listener) {
        mAppButtons[3].setOnClickListener(listener);
    }
}
