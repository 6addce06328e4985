/*
 * Loads every image into a four-column grid, one page at a time. Each load asks the category model
 * for images starting at the adapter's current count, sorted by the MediaStore column in
 * mSortType, and appends them. An empty page sets mLoadAll, which stops further load-more calls.
 * sort and refresh set the column and call reload. reload clears the grid and raises mReloadCount,
 * so answers still on their way from before are ignored.
 */
package com.ralsadex.filemanager.ui.fragment;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.ImageAllSelectedAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileCategoryImagesAllAdapter;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Tab 0 of the images screen: every image as a paged grid (offset = images shown). The screen's
 * select-all, none and cancel arrive on "action_category_images_operation".
 */
public class ImagesAllFragment extends ImagesTabFragment {

    /**
     * A MediaStore column name passed to the model as the sort order. Date is the starting order.
     */
    private String mSortType = MediaStore.Images.Media.DATE_MODIFIED;
    private boolean mLoadAll;
    /**
     * Counts the reloads. A page is appended only in the reload it was asked in, so older reloads'
     * answers are dropped.
     */
    private int mReloadCount;
    private Observable<ImageAllSelectedAction> mOperationObservable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOperationObservable = RxBusHelper.get().register("action_category_images_operation", ImageAllSelectedAction.class);
        mOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageAllSelectedAction>() {
            @Override
            public void call(ImageAllSelectedAction action) {
                onSelectionAction(action.getActionType());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("action_category_images_operation", mOperationObservable);
    }

    @Override
    protected void initList() {
        mAdapter = new FileCategoryImagesAllAdapter(getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new FileCategoryImagesAllAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once a page has come back empty, scrolling loads nothing more until the next
                // reload.
                if (!mLoadAll) {
                    loadPage();
                }
            }
        });
    }

    @Override
    protected void openItem(CategoryFileInfo item) {
        new FileOperationModelImpl().clickFile(item, getActivity(), null);
    }

    private void loadPage() {
        // Captured when the request is made. For example, a reload raises the count from 1 to 2
        // while a page asked at 1 is pending. That answer sees 1 != 2 and is dropped, so it cannot
        // land in the new list.
        final int reload = mReloadCount;
        mCategoryViewModel.getCategoryFiles(new LoadListener<ArrayList<CategoryFileInfo>>() {
            @Override
            public void onNext(ArrayList<CategoryFileInfo> data) {
                if (reload != mReloadCount) {
                    return;
                }
                // A null or empty page means the end. The empty tip still updates, so a first
                // empty page shows it.
                if (data == null || data.isEmpty()) {
                    mLoadAll = true;
                } else {
                    mAdapter.addData(data);
                    mAdapter.notifyDataSetChanged();
                }
                showEmpty(mAdapter.getItemCount() == 0);
            }
        }, R.string.category_image, mAdapter.getItemCount(), mSortType);
    }

    @Override
    public void refresh() {
        // refresh always returns to date order and drops any chosen sort. reload keeps the sort.
        mSortType = MediaStore.Images.Media.DATE_MODIFIED;
        reload();
    }

    @Override
    protected void reload() {
        // The count goes up before the clear, so any page still pending is ignored rather than
        // appended.
        mReloadCount++;
        mAdapter.clear();
        mLoadAll = false;
        loadPage();
    }

    @Override
    public void sort(int sortResId) {
        // Each menu id picks a MediaStore column. Unknown ids fall back to date.
        switch (sortResId) {
            case R.string.sort_name:
                mSortType = MediaStore.Images.Media.TITLE;
                break;
            case R.string.sort_size:
                mSortType = MediaStore.Images.Media.SIZE;
                break;
            case R.string.sort_type:
                mSortType = MediaStore.Images.Media.MIME_TYPE;
                break;
            default:
                mSortType = MediaStore.Images.Media.DATE_MODIFIED;
                break;
        }
        reload();
    }
}
