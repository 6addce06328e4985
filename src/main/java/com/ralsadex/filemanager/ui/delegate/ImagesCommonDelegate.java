/*
 * Sets up the two image screens on top of the category delegate. After the base widgets exist, it
 * hides the drop-down arrow and switches to the more menu. It keeps a flag for which list holds
 * the selection, so endSearchSelection clears checks only when the search list owns them.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;

import com.ralsadex.filemanager.ui.adapter.FileSearchAdapter;

/**
 * The two image screens (all images with albums, one album): no category drop-down, the "more"
 * menu, and a search list beside the images that may hold the selection.
 */
public abstract class ImagesCommonDelegate extends CategoryCommonDelegate {

    FileSearchAdapter mSearchAdapter;
    /**
     * true while the selection lives in the search list rather than the images.
     */
    private boolean mSelectedSearch;

    @Override
    public void initWidget() {
        super.initWidget();
        iv_arrow.setVisibility(View.GONE);
        useMoreMenu();
    }

    public void setSelectedSearch(boolean selectedSearch) {
        mSelectedSearch = selectedSearch;
    }

    public boolean isSelectedSearch() {
        return mSelectedSearch;
    }

    /**
     * Leaving search ends a selection made in the search list.
     */
    protected void endSearchSelection() {
        // All three must hold: the selection belongs to search, the search adapter exists and is
        // in check mode. Only then are its marks reset and the screen's select mode left.
        if (mSelectedSearch && mSearchAdapter != null && mSearchAdapter.isCheck()) {
            mSearchAdapter.setCheck(false);
            mSearchAdapter.initSelected(mSearchAdapter.getItemCount());
            changeEnterSelectStatus(false);
        }
    }
}
