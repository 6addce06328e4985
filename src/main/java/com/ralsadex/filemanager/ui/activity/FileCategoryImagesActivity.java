/*
 * Shows the images of one media bucket, named by the "mBucketId" and "mBucket" intent extras, as a
 * paged list with a separate search list, and runs delete, copy, move, rename, detail, share and
 * encrypt on a multi-selection taken from whichever list owns selection mode. Pages come from the
 * category view model, with the main adapter's current item count as the offset, and the load-more
 * listener stops asking once a page comes back empty. Each adapter keeps selection in a
 * position-to-boolean map, and getSelectedData rebuilds mSelectedFileInfos from that map before
 * operations and button-state updates. Sort, refresh, select-mode and search-cancel requests
 * arrive as broadcasts with a "menuType" extra, while safe-box encryption results arrive on an
 * RxBus channel. onCreate sets up the receiver and the bus subscription, and onDestroy tears them
 * down.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.data.bizz.DeleteManager;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileCategoryImagesAllAdapter;
import com.ralsadex.filemanager.ui.adapter.FileSearchAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImagesDelegate;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.KeyboardUtils;
import com.ralsadex.filemanager.utils.RenameManager;
import com.ralsadex.filemanager.utils.StringUtils;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.safebox.bean.SafeBoxFile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Show all images
 *
 */
public class FileCategoryImagesActivity extends ActivityPresenter<FileCategoryImagesDelegate> {

    /**
     * Serves both the paged bucket queries and the search queries. It is created in initData
     * before the first page is requested.
     */
    private FileCategoryViewModelImpl mCategoryViewModel;

    /**
     * Main image list. Its item count is the offset for the next page request, and its isSelected
     * map is keyed by list position.
     */
    private FileCategoryImagesAllAdapter mAdapter;

    /**
     * Search result list. It shares selectedNum and mSelectedFileInfos with the main list, and the
     * delegate's selected-search flag tells which of the two lists an operation reads.
     */
    private FileSearchAdapter mSearchAdapter;

    /**
     * Passed to every page and search query. mBucket below is used only as the title.
     */
    private String mBucketId;

    private String mBucket;

    /**
     * Rebuilt from the active adapter's map by getSelectedData. Safe-box error events also remove
     * failed files from it, so the later removal from the adapters skips files that were not
     * encrypted.
     */
    private ArrayList<FileInfo> mSelectedFileInfos = new ArrayList<>();

    /**
     * Count shown in the selection bar. Taps change it by one, a long press sets it to 1,
     * select-all sets it to the item count, and deselect-all or the select-mode broadcast set it
     * to 0. It is never recounted from the map.
     */
    private int selectedNum = 0;

    private FileOperationModel mFileOperationModel;

    /**
     * Its hasLoadAll flag is set back to false wherever the main list is cleared, so that paging
     * restarts from offset 0.
     */
    private OnLoadMoreData mLoadMore = new OnLoadMoreData();

    private BackpressedUtil mBackpressedUtil;

    private EditText mSearchEditText;

    private String mSearchText;

    /**
     * MediaStore column that orders the page queries. It defaults to the modified date, and a
     * refresh broadcast resets it to that.
     */
    private String mSortType = MediaStore.Images.Media.DATE_MODIFIED;

    /**
     * Kept in a field so that onDestroy can unregister this same instance under the same tag.
     */
    private Observable<SafeBoxEvent> mSafeBoxObservable;

    @Override
    protected Class<FileCategoryImagesDelegate> getDelegateClass() {
        return FileCategoryImagesDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBoradcastReceiver();
        mBackpressedUtil = new BackpressedUtil();
        // Paired with unsubscribeStorageMessage in onDestroy.
        mBackpressedUtil.subscribeStorageMessage(this);
        // Bus channel for safe-box events. The subscription below moves delivery to the main
        // thread, because the handler touches views and adapters.
        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        mSafeBoxObservable.observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .onBackpressureLatest()
                .subscribe(mSafeBoxOperationEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBackpressedUtil.unsubscribeStorageMessage();
        // The receiver must be unregistered here, because it was registered in onCreate with this
        // activity as the context.
        destroyReceiver();
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both models must exist before the first queryImagesByPage call further down.
        mCategoryViewModel = new FileCategoryViewModelImpl();
        mFileOperationModel = new FileOperationModelImpl();
        mBucket = getIntent().getStringExtra("mBucket");
        mBucketId = getIntent().getStringExtra("mBucketId");
        mViewDelegate.setTitle(mBucket);
        // The adapter must be set before querying, because queryImagesByPage reads its item count
        // as the page offset, which is 0 here.
        mAdapter = new FileCategoryImagesAllAdapter(FileCategoryImagesActivity.this.getActivity());
        mViewDelegate.setAdapter(mAdapter);
        mSearchAdapter = new FileSearchAdapter(FileCategoryImagesActivity.this.getActivity(), R.string.category_image);
        mViewDelegate.setSearchAdapter(mSearchAdapter);

        // The load-more listener is attached before the first page so that later scrolling can
        // request more pages.
        mAdapter.setOnLoadMoreListener(mLoadMore);
        //Query data base.
        queryImagesByPage(mBucketId, mSortType);

        //Init item click and long listener.
        mAdapter.setOnItemClickListener(new FileCategoryImagesAllAdapter.OnItemClickListener() {

            // Outside selection mode a tap opens the file. Inside it, the tap toggles that row's
            // checkbox, moves selectedNum by one, and stores the new state in the map.
            @Override
            public void onItemClick(View view, int position) {
                boolean isCheck = mAdapter.isCheck();
                if (!isCheck) {
                    CategoryFileInfo categoryFileInfo = mAdapter.getItem(position);
                    mFileOperationModel.clickFile(categoryFileInfo, FileCategoryImagesActivity.this, null);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOpenFile);
                } else {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    if (cb.isChecked()) {
                        selectedNum++;
                    } else {
                        selectedNum--;
                    }
                    // The map must be updated before updateEncryptAndShareStatus, because that
                    // method rebuilds mSelectedFileInfos from the map.
                    mAdapter.isSelected.put(position, cb.isChecked());
                    // The flag stays true only if every position from 0 to the map size minus 1 is
                    // true. For example, {0:true, 1:false} gives false and unchecks select-all.
                    boolean isChildAllSeleted = true;
                    for (int i = 0; i < mAdapter.isSelected.size(); i++){
                        if(!mAdapter.isSelected.get(i)){
                            isChildAllSeleted = false;
                        }
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);

                    updateEncryptAndShareStatus();
                    mViewDelegate.isAllFileSelected(isChildAllSeleted);

                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileOne);
                }

            }

            // A long press does something only when selection mode is off. It enters selection
            // mode for the main list with the pressed row as the single selection.
            @Override
            public void onItemLongClick(View view, int position) {
                boolean isCheck = mAdapter.isCheck();
                if (!isCheck) {
                    // Marks the main list as the owner of the selection, so getSelectedData,
                    // quitSelectStatus and cancelFileSelect read mAdapter.
                    mViewDelegate.setSelectedSearch(false);
                    mAdapter.setCheck(true);
                    mAdapter.getIsSelected().put(position, true);
                    selectedNum = 1;
                    // With a one-item list, the single long-pressed item is already all of them,
                    // so select-all is shown as checked.
                    if(mAdapter.getData().size() == selectedNum){
                        mViewDelegate.isAllFileSelected(true);
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.changeEnterSelectStatus(true);

                    updateEncryptAndShareStatus();
                    // A full redraw is needed because every row switches to showing its checkbox,
                    // not only the pressed one.
                    mAdapter.notifyDataSetChanged();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerLongItemSelected);
                }

            }
        });
        // Same tap and long-press rules as the main list, but applied to the search results, with
        // the search list marked as the selection owner.
        mSearchAdapter.setOnItemClickListener(new FileSearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                boolean isCheck = mSearchAdapter.isCheck();
                if (!isCheck) {
                    CategoryFileInfo categoryFileInfo = mSearchAdapter.getItem(position);
                    mFileOperationModel.clickFile(categoryFileInfo, FileCategoryImagesActivity.this, null);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOpenFile);
                } else {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    if (cb.isChecked()) {
                        selectedNum++;
                    } else {
                        selectedNum--;
                    }
                    mSearchAdapter.isSelected.put(position, cb.isChecked());

                    boolean isChildAllSeleted = true;
                    for (int i = 0; i < mSearchAdapter.isSelected.size(); i++){
                        if(!mSearchAdapter.isSelected.get(i)){
                            isChildAllSeleted = false;
                        }
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);

                    updateEncryptAndShareStatus();
                    mViewDelegate.isAllFileSelected(isChildAllSeleted);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileOne);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                boolean isCheck = mSearchAdapter.isCheck();
                if (!isCheck) {
                    // From here on, operations read the search adapter's data and map instead of
                    // the main list's.
                    mViewDelegate.setSelectedSearch(true);
                    mSearchAdapter.setCheck(true);
                    mSearchAdapter.getIsSelected().put(position, true);
                    selectedNum = 1;
                    if(mSearchAdapter.getData().size() == selectedNum){
                        mViewDelegate.isAllFileSelected(true);
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.changeEnterSelectStatus(true);

                    updateEncryptAndShareStatus();
                    mSearchAdapter.notifyDataSetChanged();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerLongItemSelected);
                    // Hides the search field's soft keyboard once selection begins.
                    KeyboardUtils.closeKeyBoard(mSearchEditText);
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mSearchEditText = mViewDelegate.getSearchEditText();
        initEditText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to SafManager first, before the superclass sees it.
        SafManager.getInstance().onActivityResult(FileCategoryImagesActivity.this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires the selection toolbar and the More popup. Rename and detail read mSelectedFileInfos
     * without rebuilding it, relying on the More click having run getSelectedData through
     * prepareProcessMoreClicked.
     */
    @Override
    protected void bindEvenListener() {
        // delete files.
        mViewDelegate.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds mSelectedFileInfos from the active map so that DeleteManager receives
                // the current selection.
                getSelectedData();
                new DeleteManager().deleteFiles(mSelectedFileInfos,
                        new OnModelLoadListener<FileOperationResult>() {

                            @Override
                            public void onStart() {
                                mViewDelegate.showProgress(R.string.loading);
                            }

                            @Override
                            public void onCompleted() {
                                mViewDelegate.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mViewDelegate.hideProgress();
                            }

                            @Override
                            public void onNext(FileOperationResult data) {
                                // Clears the list and reloads it from the first page, so deleted
                                // files disappear.
                                onOperationSuccessfully();
                                mViewDelegate.hideProgress();
                            }
                        },
                        FileCategoryImagesActivity.this, null, new View.OnClickListener() {

                            // This click listener does nothing; the next one clears the selection.
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelFileSelect();
                            }
                        });
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDelete);
            }

        });
        // move files.
        mViewDelegate.setMoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means move; the copy button passes false.
                prepareCopyOrMoveFiles(true);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMove);
            }
        });
        // copy files.
        mViewDelegate.setCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCopyOrMoveFiles(false);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuCopy);
            }
        });
        // more....
        mViewDelegate.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown first, and then rename and detail are greyed according to how
                // many files are selected.
                mViewDelegate.showPoupWindow(v);
                prepareProcessMoreClicked();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMore);
            }
        });
        // rename
        mViewDelegate.setRenameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means nothing was selected when More was opened.
                if(mSelectedFileInfos.size() == 0){
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                }else{
                    // Only the first selected file is renamed. Both callbacks end selection mode.
                    FileInfo mSelectedFile = mSelectedFileInfos.get(0);
                    new RenameManager().renameFile(mSelectedFile, FileCategoryImagesActivity.this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFileSelect();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFileSelect();
                                }
                            });
                    if(mViewDelegate.getPopWindowForMore() != null){
                        mViewDelegate.getPopWindowForMore().dismiss();
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuRename);
                }
            }
        });
        // detail
        mViewDelegate.setDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedFileInfos.size() == 0){
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                }else{
                    // Shows details for the first selected file only, then clears the selection.
                    startLookDeatil();
                    if(mViewDelegate.getPopWindowForMore() != null){
                        mViewDelegate.getPopWindowForMore().dismiss();
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDetail);
                }
            }
        });
        // share
        mViewDelegate.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share rebuilds the selection itself, because it can be pressed without opening
                // More.
                getSelectedData();
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    // If FileUtil rejects this selection, the click does nothing further. The
                    // button was already greyed by updateEncryptAndShareStatus.
                    if (FileUtil.canShare(mSelectedFileInfos)) {
                        shareFile();
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuShare);
                    }
                }
            }
        });
        // encrypt
        mViewDelegate.setEncryptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectedData();
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    // Same gate as share, using canEncrypt instead of canShare.
                    if (FileUtil.canEncrypt(mSelectedFileInfos)) {
                        doEncrypt();
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuEncrypt);
                    }
                }
            }
        });
        // cancel files selection.
        mViewDelegate.setFileSelectCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFileSelect();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedStatusClose);
            }
        });
        // select all files.
        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-all view's selected state is the toggle. When it is already selected,
                // a click clears every row instead.
                if (mViewDelegate.mTvSelectAllFiles.isSelected()) {
                    removeAllSelectFiles();
                } else {
                    selectAllFiles();
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileAll);
            }
        });
    }

    /**
     * Resets after a successful delete or encrypt. If the search list owned the selection, the
     * search list is cleared and search mode is left. In every case the main list is emptied and
     * requested again from offset 0.
     */
    private void onOperationSuccessfully() {
        if(mViewDelegate.isSelectedSearch()){
            mSearchAdapter.clear();
            mSearchAdapter.setCheck(false);
            cancelSearchStatus();
            mViewDelegate.setEndAnimation();
        }
        mAdapter.clear();
        // Without this reset, an earlier empty page would keep onLoadMore from fetching anything
        // after the reload.
        mLoadMore.setLoadAll(false);
        mViewDelegate.changeEnterSelectStatus(false);
        mAdapter.setCheck(false);
        // Cleared only after callers have used the list; the safe-box handler removes items from
        // the adapters before calling this.
        mSelectedFileInfos.clear();
        // The adapter was cleared above, so its item count is 0 and this fetches the first page
        // again.
        queryImagesByPage(mBucketId, mSortType);
    }

    /**
     * Sends the selected files to the safe box and leaves selection mode once the operation
     * starts. Results come back later through mSafeBoxOperationEvent.
     */
    private void doEncrypt() {
        // A separate list, so error events removing entries from mSelectedFileInfos do not change
        // what was handed to the safe box.
        ArrayList<FileInfo> infos = new ArrayList<>();
        infos.addAll(mSelectedFileInfos);
        new FileOperationModelImpl().addToSafeBox(infos, new SafeBoxOperationAddCallBack(infos, new OnModelLoadListener() {

            @Override
            public void onStart() {
                // quitSelectStatus hides the checkboxes but keeps mSelectedFileInfos, which the
                // success and complete events still need.
                quitSelectStatus();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object data) {

            }
        }, FileCategoryImagesActivity.this, 6));
        // The popup may not have been created yet, so it is dismissed only when present.
        if(mViewDelegate.getPopWindowForMore() != null){
            mViewDelegate.getPopWindowForMore().dismiss();
        }
    }

    /**
     * Clears mSelectedFileInfos and refills it from the data and map of whichever list owns the
     * selection, skipping keys past the data size. It returns the count. For example, map {0:true,
     * 2:true, 5:true} over 3 items adds items 0 and 2 and returns 2. Items are added in the map's
     * iteration order.
     */
    private int getSelectedData() {
        mSelectedFileInfos.clear();
        List<CategoryFileInfo> mData;
        Map<Integer, Boolean> map;
        if(mViewDelegate.isSelectedSearch()){
            mData = mSearchAdapter.getData();
            map = mSearchAdapter.getIsSelected();
        }else{
            mData = mAdapter.getData();
            map = mAdapter.getIsSelected();
        }
        for (Map.Entry<Integer, Boolean> selected : map.entrySet()) {
            // Keys can outlive the rows they index, for example after the list shrinks, so the
            // bounds check keeps get from going past the end.
            if (selected.getValue() && selected.getKey() < mData.size()) {
                mSelectedFileInfos.add(mData.get(selected.getKey()));
            }
        }
        return mSelectedFileInfos.size();
    }

    private void startLookDeatil() {
        // Precondition: mSelectedFileInfos holds at least one file; the detail listener checks
        // this before calling.
        FileCategoryDetailHelper.getStorageDetailInfo(mSelectedFileInfos.get(0), FileCategoryImagesActivity.this);
        cancelFileSelect();
    }

    private void shareFile() {

        // Only the first selected file is passed to FileUtil.shareFile. Afterwards the popup is
        // closed and selection mode ends.
        FileUtil.shareFile(mSelectedFileInfos.get(0), FileCategoryImagesActivity.this.getActivity());
        if (mViewDelegate.getPopWindowForMore() != null) {
            mViewDelegate.getPopWindowForMore().dismiss();
        }
        cancelFileSelect();
    }

    /**
     * Rename and detail act on one file, so their grey overlay is made VISIBLE for two or more
     * selections and GONE for zero or one. For example, 3 selected gives VISIBLE.
     */
    private void prepareProcessMoreClicked() {
        if (getSelectedData() > 1) {
            mViewDelegate.setRenameAndDetailGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setRenameAndDetailGreyStatus(View.GONE);
        }
    }

    /**
     * Runs after each selection change. It rebuilds the selection, then shows a grey overlay
     * (VISIBLE) on encrypt or share when FileUtil rejects the current selection.
     */
    private void updateEncryptAndShareStatus() {
        getSelectedData();
        if (FileUtil.canEncrypt(mSelectedFileInfos)) {
            mViewDelegate.setEncryptGreyStatus(View.GONE);
        } else {
            mViewDelegate.setEncryptGreyStatus(View.VISIBLE);
        }
        if (FileUtil.canShare(mSelectedFileInfos)) {
            mViewDelegate.setShareGreyStatus(View.GONE);
        } else {
            mViewDelegate.setShareGreyStatus(View.VISIBLE);
        }
    }

    /**
     * Hands the selection to the storage page over RxBus and switches to the main activity. The
     * bus post must come before startMainActivity so the action is waiting when that page appears.
     */
    private void prepareCopyOrMoveFiles(boolean isMove) {
        int mSelectNum = getSelectedData();
        if (mSelectNum == 0) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
            return;
        } else {
            if (mViewDelegate.getPopWindowForMore() != null) {
                mViewDelegate.getPopWindowForMore().dismiss();
            }
            notifyStorageOperation(isMove);
            BackpressedUtil.startMainActivity();
            // Leaves selection mode but keeps mSelectedFileInfos, the list that was just handed to
            // the posted action.
            quitSelectStatus();
        }
    }

    /**
     * Hides the checkboxes and resets the owning adapter's map for its current item count. Unlike
     * cancelFileSelect, it keeps mSelectedFileInfos and does not update the encrypt and share
     * buttons.
     */
    private void quitSelectStatus() {
        if(mViewDelegate.isSelectedSearch()){
            mViewDelegate.changeEnterSelectStatus(false);
            mSearchAdapter.setCheck(false);
            mSearchAdapter.initSelected(mSearchAdapter.getItemCount());
            mSearchAdapter.notifyDataSetChanged();
        }else{
            mViewDelegate.changeEnterSelectStatus(false);
            mAdapter.setCheck(false);
            mAdapter.initSelected(mAdapter.getItemCount());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void notifyStorageOperation(boolean isMove) {
        // The same action string is used as the bus tag in the post below. Subscribers on that tag
        // receive the move flag and the file list.
        StoragePageAndOtherPageFileOperationAction mNotifyStorageAction = new StoragePageAndOtherPageFileOperationAction("action_other_page_notify_storage_operation");
        mNotifyStorageAction.setMove(isMove);
        mNotifyStorageAction.setmOperationList(mSelectedFileInfos);
        RxBusHelper.get().post("action_other_page_notify_storage_operation", mNotifyStorageAction);
    }

    /**
     * Ends selection mode on the owning list. It clears mSelectedFileInfos and resets the map,
     * then updates the encrypt and share buttons from the now-empty selection.
     */
    private  void cancelFileSelect(){
        if(mViewDelegate.isSelectedSearch()){
            mViewDelegate.changeEnterSelectStatus(false);
            mSearchAdapter.setCheck(false);
            mSelectedFileInfos.clear();
            mSearchAdapter.initSelected(mSearchAdapter.getItemCount());
            updateEncryptAndShareStatus();
            mSearchAdapter.notifyDataSetChanged();
        }else{
            mViewDelegate.changeEnterSelectStatus(false);
            mAdapter.setCheck(false);
            mSelectedFileInfos.clear();
            mAdapter.initSelected(mAdapter.getItemCount());
            updateEncryptAndShareStatus();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes false for every position instead of removing keys, so later all-selected checks still
     * find an entry for each row.
     */
    private void removeAllSelectFiles() {
        selectedNum = 0;
        mSelectedFileInfos.clear();
        mViewDelegate.mTvSelectAllFiles.setSelected(false);
        if(mViewDelegate.isSelectedSearch()){
            Map<Integer, Boolean> map = mSearchAdapter.getIsSelected();
            for(int i = 0; i < mSearchAdapter.getItemCount(); i++){
                map.put(i, false);
            }
            updateEncryptAndShareStatus();
            mViewDelegate.onFileSelectedCountsChanged(selectedNum);
            mSearchAdapter.notifyDataSetChanged();
        }else{
            Map<Integer, Boolean> map = mAdapter.getIsSelected();
            for(int i = 0; i < mAdapter.getItemCount(); i++){
                map.put(i, false);
            }
            updateEncryptAndShareStatus();
            mViewDelegate.onFileSelectedCountsChanged(selectedNum);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks every row of the owning list as selected and sets the count to its item count. For
     * example, 12 rows give selectedNum 12. mSelectedFileInfos is cleared here and refilled by
     * updateEncryptAndShareStatus.
     */
    private void selectAllFiles(){
        if(mViewDelegate.isSelectedSearch()){
            selectedNum = mSearchAdapter.getItemCount();
            mSelectedFileInfos.clear();
            mViewDelegate.mTvSelectAllFiles.setSelected(true);
            Map<Integer, Boolean> map = mSearchAdapter.getIsSelected();
            for(int i = 0; i < mSearchAdapter.getItemCount(); i++){
                map.put(i, true);
            }
            updateEncryptAndShareStatus();
            mViewDelegate.onFileSelectedCountsChanged(selectedNum);
            mSearchAdapter.notifyDataSetChanged();
        }else{
            selectedNum = mAdapter.getItemCount();
            mSelectedFileInfos.clear();
            mViewDelegate.mTvSelectAllFiles.setSelected(true);
            Map<Integer, Boolean> map = mAdapter.getIsSelected();
            for(int i = 0; i < mAdapter.getItemCount(); i++){
                map.put(i, true);
            }
            updateEncryptAndShareStatus();
            mViewDelegate.onFileSelectedCountsChanged(selectedNum);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Back is handled in order: first it leaves main-list selection mode, then search mode, and
     * only when neither is active does it finish the activity.
     */
    @Override
    public void onBackPressed() {

        if (mAdapter.isCheck()) {
            cancelFileSelect();
        } else if (mViewDelegate.isSearch()) {
            cancelSearchStatus();
            mViewDelegate.setEndAnimation();
        } else {
            BackpressedUtil.finishActivity(FileCategoryImagesActivity.this);
            super.onBackPressed();
        }
    }

    /**
     * Stops paging once a page comes back empty. The flag is cleared wherever the main list is
     * emptied for a fresh load.
     */
    private class OnLoadMoreData implements FileCategoryImagesAllAdapter.OnLoadMoreListener {

        private boolean hasLoadAll;

        @Override
        public void onLoadMore() {
            // Ignored after the last page, so scrolling to the end does not repeat empty queries.
            if (!hasLoadAll) {
                queryImagesByPage(mBucketId, mSortType);
            }
        }

        public void setLoadAll(boolean flag) {
            hasLoadAll = flag;
        }
    }

    /**
     * The first parameter receives the bucket id at every call site. The offset is the main
     * adapter's item count at call time; for example, with 60 rows loaded the next request starts
     * at 60. Results are appended, and progress is hidden after every page or error.
     */
    private void queryImagesByPage(String mBucket, String mSortType) {
        mCategoryViewModel.getCategoryImagesByBucketId(new OnModelLoadListener<ArrayList<CategoryFileInfo>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed page ends a refresh's progress like an empty one.
                if (mAdapter.getItemCount() == 0) {
                    mViewDelegate.setNoFileTips();
                }
                mViewDelegate.hideProgress();
            }

            @Override
            public void onNext(ArrayList<CategoryFileInfo> data) {
                // A null or empty page means the end of the list. The no-file tip appears only
                // when nothing at all is loaded; for example, an empty first page shows the tip,
                // but an empty page after 40 rows only stops paging.
                if (data != null && !data.isEmpty()) {
                    mViewDelegate.setNoFileTIpsGone();
                    mAdapter.addData(data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mLoadMore.setLoadAll(true);
                    if (mAdapter.getItemCount() == 0) {
                        mViewDelegate.setNoFileTips();
                    }
                }
                mViewDelegate.hideProgress();
            }
        }, mBucket, mAdapter.getItemCount(), mSortType);
    }

    /**
     * Maps a sort menu string resource to a MediaStore column and records the choice in analytics,
     * then reloads the list from offset 0 under that order. An unknown id keeps the current column
     * but still reloads.
     */
    private void categoryFileSort(int resId) {
        switch (resId) {
            //FILE NAME
            case R.string.sort_name:
                mSortType = MediaStore.Images.Media.TITLE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByName);
                break;
            //FILE SIZE
            case R.string.sort_size:
                mSortType = MediaStore.Images.Media.SIZE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortBySize);
                break;
            //DATE_MODIFIED
            case R.string.sort_time:
                mSortType = MediaStore.Images.Media.DATE_MODIFIED;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByLastMotifiedDate);
                break;
            //MIME_TYPE
            case R.string.sort_type:
                mSortType = MediaStore.Images.Media.MIME_TYPE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByFileType);
                break;

            default:
                break;
        }
        mAdapter.clear();
        // Cleared together with the list so that the new order is paged from the start.
        mLoadMore.setLoadAll(false);
        queryImagesByPage(mBucketId, mSortType);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives menu actions for this screen. menuType 0 fills the search list with what is loaded,
     * 1 sorts by the resource id in "data", 2 refreshes, 3 enters empty selection mode, and 4
     * leaves search. Other values are ignored.
     */
    private BroadcastReceiver imagesOperationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_category_alum_images_operation")) {
                int menuType = intent.getExtras().getInt("menuType");
                switch (menuType) {
                    case 0:
                        mSearchAdapter.clear();
                        // Search starts by showing every image loaded so far, until a query
                        // replaces it.
                        mSearchAdapter.setData(mAdapter.getData());
                        mSearchAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        int resId = intent.getExtras().getInt("data");
                        categoryFileSort(resId);
                        break;
                    case 2:
                        // The progress shown here is hidden by queryImagesByPage's onNext or
                        // onError.
                        mViewDelegate.showProgress(R.string.refreshing);
                        mLoadMore.setLoadAll(false);
                        mAdapter.clear();
                        mSortType = MediaStore.Images.Media.DATE_MODIFIED;
                        // Keeps the sort menu's highlighted entry in step with the reset to
                        // modified date.
                        mViewDelegate.resetSortIndex();
                        queryImagesByPage(mBucketId, mSortType);
                        break;
                    case 3:
                        // Selection mode is entered only when there is something to select, with a
                        // count of 0. The main list owns this selection, as after a long press.
                        if (mAdapter.getData().size() != 0) {
                            mViewDelegate.setSelectedSearch(false);
                            mAdapter.setCheck(true);
                            selectedNum = 0;
                            mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                            mViewDelegate.changeEnterSelectStatus(true);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        cancelSearchStatus();
                        break;
                    default:
                        break;

                }
            }
        }
    };

    /**
     * Registers only the one action this screen handles. It must be paired with destroyReceiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_category_alum_images_operation");
        registerReceiver(imagesOperationReceiver, myIntentFilter);
    }

    public void destroyReceiver() {
        unregisterReceiver(imagesOperationReceiver);
    }

    private void initEditText() {
        // The keyboard shows a search key, and the single-line text input keeps Enter from adding
        // a new line.
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchEditText.setSingleLine(true);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the query at once, without the 500 ms delay applied while
                // typing. Empty text is refused with a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String mInputText = mSearchEditText.getText().toString();
                    if(!StringUtils.isEmpty(mInputText)){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(FileCategoryImagesActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        searchFile(mInputText);
                    } else {
                        ToastUtils.showLong(R.string.please_input_search_text);
                    }
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false;
            }

        });

        // Typing is also filtered, through the delayed handler in SearchTextWatcher.
        mSearchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Debounces typing. Each change removes any pending filter message and posts a new one for 500
     * ms later, so only text left unchanged for 500 ms is searched. For example, typing "cat"
     * quickly sends one query, for "cat". Emptying the field also schedules a query.
     */
    private final class SearchTextWatcher implements TextWatcher {

        private int MSG_TEXT_CHANGE = 1012;

        // Delays filtering until typing pauses.
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TEXT_CHANGE) {
                    performFileFiltering((CharSequence) msg.obj);
                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown only while there is text to clear.
            if (TextUtils.isEmpty(s)) {
                mViewDelegate.hideSearchDelete();
            } else {
                mViewDelegate.showSearchDelete();
            }
            Message msg = Message.obtain();
            msg.what = MSG_TEXT_CHANGE;
            msg.obj = s;
            // Dropping the earlier message is what makes this a delay reset rather than a queue of
            // one query per keystroke.
            mHandler.removeMessages(MSG_TEXT_CHANGE);
            mHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Entry point for the keyboard search key.
     */
    private void searchFile(String fileName) {
        querySearchImagesByPage(mBucketId, fileName);
    }

    /**
     * Entry point for the delayed text filter.
     */
    private void performFileFiltering(CharSequence prefix) {
        querySearchImagesByPage(mBucketId, prefix.toString());
    }

    private void querySearchImagesByPage(String mBucket, String fileName) {
        // Stored before the query starts, so onNext can tell whether a result still matches the
        // latest text.
        mSearchText = fileName;
        mCategoryViewModel.getSearchImagesByBucketId(new OnModelLoadListener<FileCategoryDetailHelper.CategorySearchResult>() {

            @Override
            public void onStart() {}

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(FileCategoryDetailHelper.CategorySearchResult data) {
                // Ignore results of an outdated search text.
                if (!(mSearchText.equals(data.mSearchText))) {
                    return;
                }
                // A non-empty result replaces the search list; an empty one clears it and shows
                // the no-result tip.
                if (data != null && data.mFileInfos != null && data.mFileInfos.size() > 0) {
                    mViewDelegate.setNoFileSearchTIpsGone();
                    mSearchAdapter.setSearchText(fileName.toString());
                    mSearchAdapter.clear();
                    mSearchAdapter.setData(data.mFileInfos);
                } else {
                    mSearchAdapter.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    mViewDelegate.setNoFileSearchTips();
                }
                mLoadMore.setLoadAll(true);

            }
        }, mBucket, fileName);
    }

    /**
     * Setting empty text triggers SearchTextWatcher like any edit, then the search UI and menu are
     * turned off.
     */
    public void cancelSearchStatus() {
        mSearchEditText.setText("");
        mViewDelegate.setSearch(false);
        mViewDelegate.setSearchMenuShow(false);
    }

    /**
     * Handles safe-box events on the main thread. A null event only hides progress, and only
     * "encrypt" operations are acted on. Success, error, progress and complete are told apart by
     * their action type.
     */
    private Action1<SafeBoxEvent> mSafeBoxOperationEvent = new Action1<SafeBoxEvent>() {

        @Override
        public void call(SafeBoxEvent safeBoxEvent) {
            if (safeBoxEvent == null) {
                hideProgress();
            } else {
                if ("encrypt".equals(safeBoxEvent.getmOperationType())) {
                    String mActionType = safeBoxEvent.getmActionType();
                    // Success removes the encrypted files from the lists, reloads the main list
                    // from the first page, and ends selection. The toast is shown only while
                    // selected files remain.
                    if ("success".equals(mActionType)) {
                        if (mSelectedFileInfos.size() > 0) {
                            mViewDelegate.showToast(getString(R.string.safebox_operation_encrypt_successfully));
                        }
                        if(mViewDelegate.isSelectedSearch()){
                            cancelSearchStatus();
                            mViewDelegate.setEndAnimation();
                            mSearchAdapter.removeSelectedItem(mSelectedFileInfos);
                        }
                        // Must run before onOperationSuccessfully, which clears
                        // mSelectedFileInfos.
                        mAdapter.removeSelectedItem(mSelectedFileInfos);
                        onOperationSuccessfully();
                        cancelFileSelect();
                        hideProgress();
                    } else if ("error".equals(mActionType)) {
                        // Error maps the safe-box file id back to a path and drops the matching
                        // file from mSelectedFileInfos. That file then stays in the lists when
                        // success or complete removes the rest.
                        SafeBoxFile safeBoxFile = safeBoxEvent.getmFile();
                        if (safeBoxFile != null) {
                            String safeFileId = safeBoxFile.getSafeFileId();
                            String filePath = FileIdHelper.parseId(safeFileId);
                            FileInfo info = parseToFileInfo(filePath);
                            if (info != null) {
                                mSelectedFileInfos.remove(info);
                                mViewDelegate.showToast(info.getName() + " "
                                        + getString(R.string.safebox_operation_encrypt_failed));
                            }
                        }
                    } else if ("progress".equals(mActionType)) {
                        // Passes the event's percent straight to the progress display.
                        setCustomProgress(safeBoxEvent.getmPercent());
                    } else if ("complete".equals(mActionType)) {
                        if(mViewDelegate.isSelectedSearch()){
                            cancelSearchStatus();
                            mViewDelegate.setEndAnimation();
                            mSearchAdapter.removeSelectedItem(mSelectedFileInfos);
                        }
                        mAdapter.removeSelectedItem(mSelectedFileInfos);
                        cancelFileSelect();
                        hideProgress();
                    }
                }
            }
        }
    };

    /**
     * Returns the selected file whose path is the given path, or null for an empty path or no
     * match. For example, "/x/a.jpg" matches an entry with path "/x/a.jpg" but not "/x/a".
     */
    private FileInfo parseToFileInfo(String path) {
        // Searches only mSelectedFileInfos, so a file already removed by an earlier error event is
        // no longer found.
        if (!TextUtils.isEmpty(path)) {
            for (FileInfo info : mSelectedFileInfos) {
                if (path.equals(info.getPath())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page start to the Umeng analytics agent. It is paired with
        // MobclickAgent.onPause below, which reports the page end.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
