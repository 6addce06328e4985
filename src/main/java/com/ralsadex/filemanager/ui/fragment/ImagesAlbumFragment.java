/*
 * Shows the image albums, built from the full image list. refresh loads every image through the
 * category search and keeps them in mImages. FileCategoryViewModelImpl then groups them into rows
 * by bucket. The base tab's selection and bottom bar act on album rows, and getFiles maps those
 * rows back to images. So mImages must come from the latest refresh for a delete or copy to reach
 * the right files. Selection commands from the screen are subscribed in onCreate and released in
 * onDestroy.
 */
package com.ralsadex.filemanager.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.ImageAlumSelectedAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.ui.activity.FileCategoryImagesActivity;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Tab 1 of the images screen: the albums (image buckets) with cover, name and image count. A tap
 * opens the album's own screen with "mBucket" (name) and "mBucketId". A selection of albums acts on
 * the images they hold; rename and details act on the album's folder. The screen's select-all, none
 * and cancel arrive on "action_category_alum_operation".
 */
public class ImagesAlbumFragment extends ImagesTabFragment {

    private Observable<ImageAlumSelectedAction> mOperationObservable;
    /**
     * Every image, with its bucket, as of the last refresh; the albums are made from them.
     */
    private List<CategoryFileInfo> mImages = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observable is kept only so onDestroy can unregister this same instance.
        mOperationObservable = RxBusHelper.get().register("action_category_alum_operation", ImageAlumSelectedAction.class);
        // Delivered on the main thread, because onSelectionAction changes the adapter and redraws
        // the list.
        mOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageAlumSelectedAction>() {
            @Override
            public void call(ImageAlumSelectedAction action) {
                onSelectionAction(action.getActionType());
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
                // The row's info text is the album's image count.
                return String.valueOf(info.getCount());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void openItem(CategoryFileInfo album) {
        Intent intent = new Intent(getActivity(), FileCategoryImagesActivity.class);
        // Both extras are sent under these exact keys, with the bucket's name and id.
        intent.putExtra("mBucket", album.getBucketName());
        intent.putExtra("mBucketId", album.getBucketId());
        BackpressedUtil.startActivity(intent);
    }

    @Override
    public void refresh() {
        mCategoryViewModel.getFileSearchFiles(new LoadListener<FileCategoryDetailHelper.CategorySearchResult>() {
            @Override
            public void onNext(FileCategoryDetailHelper.CategorySearchResult result) {
                // Replaced before the albums are built, so getFiles always matches the albums
                // shown.
                mImages = result.mFileInfos;
                mAdapter.setData(FileCategoryViewModelImpl.getImageBuckets(mImages));
                // The empty tip shows only when no album came back.
                showEmpty(mAdapter.getItemCount() == 0);
            }
        }, R.string.category_image, "");
    }

    @Override
    protected ArrayList<FileInfo> getFiles(List<CategoryFileInfo> albums) {
        // A set makes each lookup quick and counts an album picked twice only once. For example,
        // selected albums A (5 images) and B (3 images) give 8 files.
        Set<String> bucketIds = new HashSet<>();
        for (CategoryFileInfo album : albums) {
            bucketIds.add(album.getBucketId());
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        // Images keep the order of the last refresh, not the order of the selected albums.
        for (CategoryFileInfo image : mImages) {
            if (bucketIds.contains(image.getBucketId())) {
                files.add(image);
            }
        }
        return files;
    }

    /**
     * The album's folder: the one its cover image is in.
     */
    @Override
    protected FileInfo getSingleTarget(CategoryFileInfo album) {
        return FileUtil.getFileSelfInfo(new File(album.getPath()).getParentFile(), true, true);
    }

    /**
     * Albums sort in memory by name, size or date (newest first, as loaded).
     */
    @Override
    public void sort(int sortResId) {
        FileSortManager sortManager = new FileSortManager();
        // sort_name maps to name and sort_size to size. Every other id, sort_type included, falls
        // back to date.
        sortManager.setSortMethod(sortResId == R.string.sort_name ? FileSortManager.SortMethod.name
                : sortResId == R.string.sort_size ? FileSortManager.SortMethod.size : FileSortManager.SortMethod.date);
        // Sorts the adapter's own list in place and redraws. Nothing is loaded again.
        Collections.sort(mAdapter.getData(), sortManager.getComparator());
        mAdapter.notifyDataSetChanged();
    }
}
