/*
 * The global search results screen: it uses the category layout and the shared selection
 * machinery, with only a result adapter of its own.
 */
package com.ralsadex.filemanager.ui.delegate;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.adapter.AllFileSearchAadpter;

/**
 * The global search screen: the category title with its search bar, the result list, and the
 * selection header, bottom bar and "more" popup of FileOperationCommonDelegate.
 */
public class FileSearchDelegate extends CategoryCommonDelegate {

    @Override
    public int getRootLayoutId() {
        // Shares the category screen's layout, views included.
        return R.layout.activity_file_category_view;
    }

    public void setAdapter(AllFileSearchAadpter adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
