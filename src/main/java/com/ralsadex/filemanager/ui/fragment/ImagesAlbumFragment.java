package com.ralsadex.filemanager.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.ImageAlumSelectedAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.ui.activity.FileCategoryImagesActivity;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImageViewDelegate;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.mvp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Tab 1 of the images screen: the albums (image buckets) with cover, name and image count. A tap
 * opens the album's own screen with "mBucket" (name) and "mBucketId". Albums are opened, not
 * selected: operations happen inside an album.
 */
public class ImagesAlbumFragment extends ImagesTabFragment {

    private FileCategoryViewAdapter mAdapter;
    private Observable<ImageAlumSelectedAction> mOperationObservable;

    /**
     * The screen's cancel for this tab is answered with "selection hidden", so its back press never
     * waits on a selection this tab does not hold.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOperationObservable = RxBusHelper.get().register("action_category_alum_operation", ImageAlumSelectedAction.class);
        mOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageAlumSelectedAction>() {
            @Override
            public void call(ImageAlumSelectedAction action) {
                if ("action_category_cancel_operation".equals(action.getActionType())) {
                    postSelectionShown(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("action_category_alum_operation", mOperationObservable);
    }

    @Override
    protected void initList() {
        mAdapter = new FileCategoryViewAdapter(getActivity(), R.string.category_image) {
            @Override
            protected CharSequence getInfoText(CategoryFileInfo info) {
                return String.valueOf(info.getCount());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new FileCategoryViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CategoryFileInfo album = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), FileCategoryImagesActivity.class);
                intent.putExtra("mBucket", album.getBucketName());
                intent.putExtra("mBucketId", album.getBucketId());
                BackpressedUtil.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public void refresh() {
        mCategoryViewModel.getImageBuckets(new LoadListener<ArrayList<CategoryFileInfo>>() {
            @Override
            public void onNext(ArrayList<CategoryFileInfo> data) {
                mAdapter.setData(data);
                showEmpty(mAdapter.getItemCount() == 0);
            }
        });
    }

    /**
     * Albums sort in memory by name, size or date (newest first, as loaded).
     */
    @Override
    public void sort(int sortResId) {
        FileSortManager sortManager = new FileSortManager();
        sortManager.setSortMethod(sortResId == R.string.sort_name ? FileSortManager.SortMethod.name
                : sortResId == R.string.sort_size ? FileSortManager.SortMethod.size : FileSortManager.SortMethod.date);
        Collections.sort(mAdapter.getData(), sortManager.getComparator());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void enterSelect() {
    }

    @Override
    public void onOperationClick(View view, FileCategoryImageViewDelegate delegate) {
        ToastUtils.showShort(R.string.file_operation_please_select_file_first);
    }
}
