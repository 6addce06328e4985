/*
 * Builds one album screen: a four-column image grid plus a vertical search list stacked in the
 * same layout. Menu choices are not acted on here. Each one is broadcast to the hosting activity
 * as a menu type and an int, and the activity drives loading, sorting and selection. Entering
 * search also switches the views locally right after its broadcast, while leaving search is
 * reported through recoverView. The activity hands back its adapters and the title through the
 * public setters.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.adapter.FileCategoryImagesAllAdapter;
import com.ralsadex.filemanager.ui.adapter.FileSearchAdapter;

/**
 * One album (FileCategoryImagesActivity): the image grid and, while searching, the search list.
 * Menu actions reach the activity as the "action_category_alum_images_operation" broadcast with
 * "menuType" 0 start search, 1 sort ("data" = sort resource), 2 refresh, 3 select, 4 leave search.
 */
public class FileCategoryImagesDelegate extends ImagesCommonDelegate {

    private static final String ACTION = "action_category_alum_images_operation";

    private RecyclerView mSearchRecyclerView;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_file_category_images;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Replaces whatever layout manager the parent installed, so the album shows four images
        // per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mSearchRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_search);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The header category is always images, whichever album is open.
        setCategory(R.string.category_image);
    }

    @Override
    protected void onMoreMenuClicked(int resId) {
        switch (resId) {
            case R.string.menu_search:
                // Only entering search is announced. The views then switch locally without waiting
                // for any reply from the activity.
                sendMenuBroadcast(0, 0);
                setStartAnimation();
                setSearch(true);
                setSearchMenuShow(true);
                break;
            case R.string.menu_sort:
                // Opens the sort picker. The chosen sort comes back through refreshFileCategory
                // and leaves as menu type 1.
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

    /**
     * data carries a value only for menu type 1. Every other call passes 0.
     */
    private void sendMenuBroadcast(int menuType, int data) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("menuType", menuType);
        intent.putExtra("data", data);
        getActivity().sendBroadcast(intent);
    }

    @Override
    protected void refreshFileCategory(int fileSortType) {
        sendMenuBroadcast(1, fileSortType);
    }

    @Override
    protected void recoverView() {
        sendMenuBroadcast(4, 0);
    }

    public void setTitle(String title) {
        setHeader(title);
    }

    public void setAdapter(FileCategoryImagesAllAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setSearchAdapter(FileSearchAdapter adapter) {
        // Stored in the inherited field as well as attached to the list.
        mSearchAdapter = adapter;
        mSearchRecyclerView.setAdapter(adapter);
    }

    /**
     * true shows the search list over the grid; hiding it also ends a selection made in it.
     */
    public void setSearchMenuShow(boolean show) {
        mSearchRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            setNoFileSearchTIpsGone();
            endSearchSelection();
        }
    }

    @Override
    public void setNoFileTips() {
        // The text is set before the parent makes the tip visible, so the default text is never
        // shown.
        mTvNoFileTips.setText(R.string.no_images);
        super.setNoFileTips();
    }
}
