package com.ralsadex.filemanager.ui.fragment;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.DeleteManager;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.CategoryChangeAction;
import com.ralsadex.filemanager.logic.model.events.ImageAllSelectedAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileCategoryImagesAllAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImageViewDelegate;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.RenameManager;
import com.ralsadex.mvp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Tab 0 of the images screen: every image as a paged grid (offset = images shown). Selection is
 * reported to the screen on "action_category_data_change"; the screen's select-all, none and
 * cancel arrive on "action_category_images_operation".
 */
public class ImagesAllFragment extends ImagesTabFragment {

    private FileCategoryImagesAllAdapter mAdapter;
    private String mSortType = MediaStore.Images.Media.DATE_MODIFIED;
    private boolean mLoadAll;
    private Observable<ImageAllSelectedAction> mOperationObservable;
    private Observable<SafeBoxEvent> mSafeBoxObservable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOperationObservable = RxBusHelper.get().register("action_category_images_operation", ImageAllSelectedAction.class);
        mOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageAllSelectedAction>() {
            @Override
            public void call(ImageAllSelectedAction action) {
                switch (action.getActionType()) {
                    case "action_category_cancel_operation":
                        leaveSelect();
                        break;
                    case "action_category_add_operation":
                        selectAll(true);
                        break;
                    case "action_category_remove_operation":
                        selectAll(false);
                        break;
                    default:
                        break;
                }
            }
        });
        // Encrypted images leave their folders: reload once the safe box reports the end.
        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        mSafeBoxObservable.observeOn(AndroidSchedulers.mainThread()).onBackpressureBuffer().subscribe(new Action1<SafeBoxEvent>() {
            @Override
            public void call(SafeBoxEvent event) {
                if (event != null && ("success".equals(event.getmActionType()) || "complete".equals(event.getmActionType()))
                        && mAdapter != null) {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("action_category_images_operation", mOperationObservable);
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
    }

    @Override
    protected void initList() {
        mAdapter = new FileCategoryImagesAllAdapter(getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new FileCategoryImagesAllAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!mLoadAll) {
                    loadPage();
                }
            }
        });
        mAdapter.setOnItemClickListener(new FileCategoryImagesAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!mAdapter.isCheck()) {
                    new FileOperationModelImpl().clickFile(mAdapter.getItem(position), getActivity(), null);
                } else {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    mAdapter.isSelected.put(position, cb.isChecked());
                    postCounts();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!mAdapter.isCheck()) {
                    enterSelect();
                    mAdapter.isSelected.put(position, true);
                    postCounts();
                }
            }
        });
    }

    private void loadPage() {
        mCategoryViewModel.getCategoryFiles(new LoadListener<ArrayList<CategoryFileInfo>>() {
            @Override
            public void onNext(ArrayList<CategoryFileInfo> data) {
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
        mSortType = MediaStore.Images.Media.DATE_MODIFIED;
        reload();
    }

    private void reload() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mLoadAll = false;
        loadPage();
    }

    @Override
    public void sort(int sortResId) {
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

    @Override
    public void enterSelect() {
        if (mAdapter.getItemCount() == 0 || mAdapter.isCheck()) {
            return;
        }
        mAdapter.setCheck(true);
        mAdapter.initSelected(mAdapter.getItemCount());
        postSelectionShown(true);
        postCounts();
    }

    private void leaveSelect() {
        mAdapter.setCheck(false);
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
        postSelectionShown(false);
    }

    private void selectAll(boolean selected) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            mAdapter.isSelected.put(i, selected);
        }
        postCounts();
    }

    private void postCounts() {
        mAdapter.notifyDataSetChanged();
        int count = getSelected().size();
        CategoryChangeAction action = new CategoryChangeAction("action_category_data_change");
        action.setActionType("action_category_data_change");
        action.setSelectedNum(count);
        action.setAllSelected(count > 0 && count == mAdapter.getItemCount());
        RxBusHelper.get().post("action_category_data_change", action);
    }

    private ArrayList<FileInfo> getSelected() {
        ArrayList<FileInfo> selected = new ArrayList<>();
        List<CategoryFileInfo> data = mAdapter.getData();
        for (Map.Entry<Integer, Boolean> entry : mAdapter.getIsSelected().entrySet()) {
            if (entry.getValue() && entry.getKey() < data.size()) {
                selected.add(data.get(entry.getKey()));
            }
        }
        return selected;
    }

    @Override
    public void onOperationClick(View view, final FileCategoryImageViewDelegate delegate) {
        final ArrayList<FileInfo> selected = getSelected();
        int id = view.getId();
        if (selected.isEmpty()) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
            return;
        }
        if (id != R.id.tv_operation_more) {
            delegate.dismissPoupWindow();
        }
        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveSelect();
            }
        };
        switch (id) {
            case R.id.tv_operation_delete:
                new DeleteManager().deleteFiles(selected, new OnModelLoadListener() {
                    @Override
                    public void onStart() {
                        delegate.showProgress(R.string.loading);
                    }

                    @Override
                    public void onCompleted() {
                        delegate.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        delegate.hideProgress();
                    }

                    @Override
                    public void onNext(Object o) {
                        mAdapter.removeSelectedItem(selected);
                        leaveSelect();
                        delegate.hideProgress();
                    }
                }, getActivity(), null, null, leave);
                break;
            case R.id.tv_operation_copy:
            case R.id.tv_operation_move:
                StoragePageAndOtherPageFileOperationAction action =
                        new StoragePageAndOtherPageFileOperationAction("action_other_page_notify_storage_operation");
                action.setMove(id == R.id.tv_operation_move);
                action.setmOperationList(selected);
                RxBusHelper.get().post("action_other_page_notify_storage_operation", action);
                BackpressedUtil.startMainActivity();
                leaveSelect();
                break;
            case R.id.tv_operation_more:
                delegate.showPoupWindow(view);
                delegate.setRenameAndDetailGreyStatus(selected.size() > 1 ? View.VISIBLE : View.GONE);
                delegate.setShareGreyStatus(FileUtil.canShare(selected) ? View.GONE : View.VISIBLE);
                delegate.setEncryptGreyStatus(FileUtil.canEncrypt(selected) ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_more_rename:
                new RenameManager().renameFile(selected.get(0), getActivity(), leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveSelect();
                        reload();
                    }
                });
                break;
            case R.id.tv_more_detail:
                FileCategoryDetailHelper.getStorageDetailInfo(selected.get(0), getActivity());
                leaveSelect();
                break;
            case R.id.tv_more_share:
                FileUtil.shareFile(selected.get(0), getActivity());
                leaveSelect();
                break;
            case R.id.tv_more_encrypt:
                new FileOperationModelImpl().addToSafeBox(selected, new SafeBoxOperationAddCallBack(selected, new LoadListener() {
                    @Override
                    public void onStart() {
                        leaveSelect();
                    }
                }, getActivity(), 6));
                break;
            default:
                break;
        }
    }
}
