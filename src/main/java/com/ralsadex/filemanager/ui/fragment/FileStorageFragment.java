/*
 * Presents the storage browser: it lists storage volumes or the contents of one directory, keeps a
 * breadcrumb trail, and drives selection, copy, move, delete, rename, new folder, share, details,
 * encrypt and sort. Commands arrive on RxBusHelper topics, registered in onCreate and unregistered
 * in onDestroy, and from view listeners set in bindEvenListener; results go to the delegate and
 * the two adapters. Several pieces of state are shared through statics: the current path in
 * FileStorageNavigationAdapter, FileOperationModelImpl.mCurrentFileOperationState (1 in select
 * mode, 0 otherwise), and mCurrentFileOperationStatus for a pending copy or move. Copy and move
 * run in two phases: prepareCopyOrMoveFiles records the operation and returns to the root so the
 * user can browse to a destination, then the confirm button pastes into the current path. When an
 * operation reports status 1, the fragment hands itself to SafManager and asks for storage access
 * permission.
 */
package com.ralsadex.filemanager.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.FileDataLoader;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.FileOperaionAction;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.events.MenuClickedAction;
import com.ralsadex.filemanager.logic.model.events.ScannerAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndMainPageAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageNotifyMainPageChangeMenuAction;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileStorageModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileStorageModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.SDCardFileInfo;
import com.ralsadex.filemanager.ui.activity.MainActivity;
import com.ralsadex.filemanager.ui.adapter.FileStorageFileListAdapter;
import com.ralsadex.filemanager.ui.adapter.FileStorageNavigationAdapter;
import com.ralsadex.filemanager.ui.adapter.PopupWindowFileSortAdapter;
import com.ralsadex.filemanager.ui.delegate.FileStorageDelegate;
import com.ralsadex.filemanager.ui.delegate.MainActivityDelegate;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.DialogUtils;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.MediaStoreUpdateHelelper;
import com.ralsadex.mvp.presenter.FragmentPresenter;
import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.safebox.bean.SafeBoxFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements SafManager.ISafAccess so it can pass itself to SafManager.setOperationCode and
 * requestSafPermissionFromFragment. The overridden doMoveFiles, doRename, createFolder,
 * doCopyFiles and doDeleteFiles methods below are the operations that make such a request.
 */
public class FileStorageFragment extends FragmentPresenter<FileStorageDelegate> implements SafManager.ISafAccess{
    /**
     * Positions in the storage page's overflow menu. mMenuClickedEvent compares them directly with
     * MenuClickedAction.getClickPosition(), so the values must follow the order of the menu items.
     */
    private final static int SEARCH = 0;
    private final static int SORT = 1;
    private final static int REFRESH = 2;
    private final static int SELECT = 3;
    private final static int NEW_FOLDER = 4;
    /**
     * Values for the static mCurrentFileOperationStatus. NONE means no paste is pending. COPY or
     * MOVE holds from the moment files are chosen until the paste into the browsed destination
     * finishes or is cancelled.
     */
    public final static int FILE_OPERTION_STATUS_NONE = 0;
    public final static int FILE_OPERTION_STATUS_COPY = 1;
    public final static int FILE_OPERTION_STATUS_MOVE = 2;
    /**
     * Set to the path of the only volume when exactly one is found (see
     * showSDCardInfoBySDCardCounts).
     */
    public static String mOneSDCardRoot = null;
    /**
     * Sentinel path that stands for the list of volumes shown when two or more exist. Every
     * comparison of the current path against it decides between reloading the volume list and
     * listing a real directory.
     */
    public static final String mTwoSDCardRoot = BaseApplication.getContext().getString(R.string.storage);
    /**
     * Root of navigation: the single volume's path, or mTwoSDCardRoot when there are several. The
     * top-level button returns here, and scroll restore uses mRootLastPosition only while the
     * current path equals it.
     */
    public static String mSDCardRootDir = null;
    /**
     * Static, so its value outlives and is shared between instances. The initial -1 is none of the
     * three constants, but every check here tests only for COPY or MOVE, so -1 behaves like NONE.
     */
    public static int mCurrentFileOperationStatus = -1;

    private FileCategoryViewModelImpl mCategoryViewModel;
    /**
     * Volume count from the latest non-empty volume result. It chooses between the one-card layout
     * and the volume list, and decides whether a card click starts a breadcrumb trail.
     */
    public int mSdCardCounts;
    /**
     * Index into mSDCardFileInfos of the volume last clicked in the volume list.
     */
    private int clickPosition;
    private FileStorageFileListAdapter mStorageFileListAdapter;
    private FileStorageModel mFileStorageModel;
    private FileOperationModel mFileOperationModel;
    private FileSortManager mFileSortManager;
    /**
     * Applied before every sort of listed, searched, created or renamed items, so each new listing
     * keeps the user's chosen order; name order until the user picks another.
     */
    private FileSortManager.SortMethod mCurrentSortMethod = FileSortManager.SortMethod.name;
    private Dialog mNewFolderDialog;
    private Dialog mTextInputDialog;
    /**
     * doRename takes no arguments because it overrides an ISafAccess method, so the rename
     * dialog's confirm callback fills these fields before calling it.
     */
    private FileInfo mFileInfoForRename;
    private String mFileNameForRename;
    /**
     * Items picked in select mode, or handed over by another page to copy or move. Leaving select
     * mode through quitSelectStatus keeps this list; the operations clear it themselves once they
     * no longer need it.
     */
    private List<FileInfo> mSelectedFileInfos = new ArrayList<>();
    private EditText mRenameFileEdit;
    /**
     * Like the rename fields, these carry the new-folder dialog's input into the argument-less
     * createFolder.
     */
    private EditText mCreateFolderEdit;
    private String mFolderNameForCreate;
    private FileStorageNavigationAdapter mStorageFileNavigationAdapter;
    private Observable<FileOperaionAction> mAddAllFilesObservable;//全选按钮RX事件
    private Observable<FileOperaionAction> mRevoveAllFilesObservable;//全不选按钮RX事件
    private Observable<FileOperaionAction> mCancelSelectObservable;//取消选择
    private Observable<SafeBoxEvent> mSafeBoxObservable; //进入保险箱返回
    private Observable<MenuClickedAction> mMenuClickedInStoragebservable;//se界面Menu点击事件
    private Observable<StoragePageAndMainPageAction> mMainPageNotifyStoragePageObservable;//MainPage通知StoragePage
    private Observable<StoragePageAndOtherPageFileOperationAction> mNotifyStorageOperationObservable;
    /**
     * Position of the sort option last chosen; handed to the sort dialog's adapter each time it
     * opens.
     */
    private int index = 0;
    /**
     * Copy of the latest non-empty volume list; whenClickSDCard indexes into it with the clicked
     * position.
     */
    private List<SDCardFileInfo> mSDCardFileInfos = new ArrayList<>();
    private Observable<FileOperationSuccessNotifyAction> mFileOperationSuccessNotifyObservable;//通知文件操作成功成功
    private Observable<ScannerAction> mScanNotifyStorageObservable;
    private LinearLayoutManager mFileListManager;
    /**
     * Latest query text. Search results carry their own query text, and results whose text differs
     * from this are dropped as stale.
     */
    private String mSearchText = "";
    /**
     * True while a copy or move handed over by another page is pending. Back, cancel and the start
     * of the paste reset it and call BackpressedUtil.
     */
    private boolean otherPageCopyOrMove = false;
    /**
     * Scroll state of the root listing, saved when an item is opened from the root; -1 means
     * nothing was saved and restoring is skipped.
     */
    private int mRootLastPosition = -1;
    private int mRootLastOffset;
    /**
     * True while the main page's search is active. It stops item clicks from asking for the full
     * menu and lifts the long-click block at the volume list.
     */
    private boolean mIsSearch = false;
    private boolean mShouldScrollToStorage = false;
    /**
     * Scanner events of type 0 reload the current place. getFirstLevelInfoOfDirectory also handles
     * the volume-list sentinel, so this works at the root as well.
     */
    private Action1<ScannerAction> mScanNotifyStorageEvent   = new Action1<ScannerAction>() {
        @Override
        public void call(ScannerAction scannerAction) {
            switch (scannerAction.getType()) {
                case 0:
                    getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath,false);
                    break;
            }
        }
    };

    /**
     * Also receives the notices this fragment posts itself: types 2 and 3 from doPostNotify and
     * type 4 from doDeleteFiles. Those types match no case here and change nothing.
     */
    private Action1<FileOperationSuccessNotifyAction> mFileOperationSuccessNotifyEvent = new Action1<FileOperationSuccessNotifyAction>() {
        @Override
        public void call(FileOperationSuccessNotifyAction fileOperationSuccessNotifyAction) {
            switch (fileOperationSuccessNotifyAction.getType()) {
                case 1:
                case 5:
                    Logger.i("No Files Debug receive rename");
                    // At the volume list, getSDCardFileInfo is called directly rather than through
                    // getFirstLevelInfoOfDirectory, which would first ask the main page for the
                    // full menu.
                    if (FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
                        getSDCardFileInfo();
                    } else {
                        getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath,false);
                    }
                    break;
                case 6:

                    // onDeleteSuccessfully reads mSelectedFileInfos to remove the deleted rows, so
                    // it must run before cancelFileSelect clears the selection.
                    onDeleteSuccessfully();
                    cancelFileSelect();
                    hideProgress();
                    break;

            }
        }
    };


    /**
     * Commands from the main page, chosen by type: 1 acts as back, 7 leaves search, 6 searches for
     * the given text, 4 opens the new-folder dialog, and 8 opens a clicked volume.
     */
    private Action1<StoragePageAndMainPageAction> mMainPageNotifyStorageEvent = new Action1<StoragePageAndMainPageAction>() {
        @Override
        public void call(StoragePageAndMainPageAction storagePageAndMainPageAction) {
            int type = storagePageAndMainPageAction.getType();
            switch (type) {
                case 1:
                    onBackPressed();
                    break;
                case 7:
                    // Leaving search clears the flag, reloads the unfiltered listing for the
                    // current place and takes the adapter out of search mode.
                    mIsSearch = false;
                    if (FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
                        getSDCardFileInfo();
                    } else {
                        getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath,false);
                    }
                    mStorageFileListAdapter.setSearch(false);
                    mStorageFileListAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // The flag is set before searching so that later item clicks and long clicks
                    // see the search state.
                    mIsSearch = true;
                    searchFile(storagePageAndMainPageAction.getSearchText());
                    break;
                case 4:
                    showNewFolderDialog();
                    break;
                case 8:
                    whenClickSDCard(storagePageAndMainPageAction);
                    break;
            }
        }
    };



    /**
     * Posts type 9 back to the main page so it leaves its search UI. prepareCopyOrMoveFiles uses
     * this when a copy or move starts from search results.
     */
    private void notifyMainQuitSearchStatus() {
        StoragePageAndMainPageAction storagePageAndMainPageAction = new StoragePageAndMainPageAction("action_storagepage_notify_mainpage");
        storagePageAndMainPageAction.setType(9);
        RxBusHelper.get().post("action_storagepage_notify_mainpage",storagePageAndMainPageAction);

    }

    /**
     * Empty text restores the normal listing of the current place, the volume list or a directory.
     * Any other text starts a search.
     */
    private void searchFile(String s) {
        if (TextUtils.isEmpty(s)) {
            mStorageFileListAdapter.setSearch(false);
            if (mTwoSDCardRoot.equals(FileStorageNavigationAdapter.mCurrentPath)) {
                getSDCardFileInfo();
            } else {
                getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath,false);
            }
        } else {
            querySearchInfos(s);
        }
    }


    private void whenClickSDCard(StoragePageAndMainPageAction storagePageAndMainPageAction) {
        // Two or more cards (the root is then the card list) start a breadcrumb trail with the
        // clicked card. Fewer open the first card, which is the root itself, with an empty trail.
        // clickPosition must be a valid index into mSDCardFileInfos.
        if (mSdCardCounts >= 2) {
            mViewDelegate.setNavArrowStatus(View.VISIBLE);
            clickPosition = storagePageAndMainPageAction.getClickPosition();
            SDCardFileInfo sdCardFileInfo = mSDCardFileInfos.get(clickPosition);
            if (sdCardFileInfo != null) {
                String sdcardPath = sdCardFileInfo.getPath();
                FileInfo fileInfo = new FileInfo();
                fileInfo.setName(sdCardFileInfo.getName());
                fileInfo.setPath(sdCardFileInfo.getPath());
                mStorageFileNavigationAdapter.clearData();
                mStorageFileNavigationAdapter.addData(fileInfo);
                mViewDelegate.scroolFileNavigationRecyclerviewToPosition
                        (mStorageFileNavigationAdapter.getItemCount() - 1);
                // The current path is set before loading, so the scroll restore in
                // getFirstLevelInfoOfDirectory compares the new path and reads the saved position
                // of the one item now on the trail.
                FileStorageNavigationAdapter.mCurrentPath = sdcardPath;
                mViewDelegate.showProgress(R.string.loading);
                getFirstLevelInfoOfDirectory(sdcardPath, false);
            }
        } else {
            mViewDelegate.setNavArrowStatus(View.GONE);
            mStorageFileNavigationAdapter.clearData();
            SDCardFileInfo sdCardFileInfo = null;
            // With fewer than two volumes the first volume is opened; if the list is empty nothing
            // is loaded and the progress indicator is not shown.
            if (mSDCardFileInfos != null && mSDCardFileInfos.size() != 0) {
                sdCardFileInfo = mSDCardFileInfos.get(0);
            }
            if (sdCardFileInfo != null) {
                FileStorageNavigationAdapter.mCurrentPath = sdCardFileInfo.getPath();
                mViewDelegate.showProgress(R.string.loading);
                getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath, false);
            }
        }
    }


    /**
     * Stores the query before the request so that the staleness check in onNext compares each
     * result with the most recent text. At the volume list an empty directory is passed; elsewhere
     * the current path is passed.
     */
    private void querySearchInfos(String fileName) {
        mSearchText = fileName;
        mCategoryViewModel.getStorageFileSearchFiles(new OnModelLoadListener<FileCategoryDetailHelper.AllSearchResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(FileCategoryDetailHelper.AllSearchResult data) {
                // Results can arrive after the user typed further. Any result whose query text
                // differs from the latest mSearchText is dropped, so older results never overwrite
                // newer ones. A null result shows the no-result tip.
                if (data != null && !mSearchText.equals(data.mSearchText)) {
                    return;
                }
                if (data == null || data.mFileInfos == null || data.mFileInfos.size() == 0) {
                    mViewDelegate.setNoFileSearchTips();
                    return;
                }

                mViewDelegate.setNoFileSearchTIpsGone();
                mStorageFileListAdapter.setSearch(true);
                mStorageFileListAdapter.setSearchText(fileName.toString());
                // Search results are sorted with the current sort method before display, the same
                // way a directory listing is.
                mFileSortManager.setSortMethod(mCurrentSortMethod);
                Collections.sort(data.mFileInfos, mFileSortManager.getComparator());
                mStorageFileListAdapter.setDataFromNormaDirectory(data.mFileInfos);
                mStorageFileListAdapter.notifyDataSetChanged();
            }
        },FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot) ? "" : FileStorageNavigationAdapter.mCurrentPath, fileName);
    }

    /**
     * Back while selecting: leaves select mode, drops any pending paste status (which also
     * re-enables view pager swiping) and clears the selection.
     */
    private void quitSelectStatusWhenClickBack() {
        quitSelectStatus();
        mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
        changeBottonFileOperationConfirmShowState();
        mSelectedFileInfos.clear();
    }

    /**
     * Back is resolved in this order: a handed-over copy or move is abandoned first, then select
     * mode is left, and only then does the breadcrumb trail move up a level. Example: the trail
     * [A, A/B, A/B/C] becomes [A, A/B] and A/B is loaded; a trail of one returns to the root; an
     * empty trail finishes the activity.
     */
    private void onBackPressed() {
        if (otherPageCopyOrMove) {
            otherPageCopyOrMove = false;
            BackpressedUtil.startActivities();
            quitSelectStatusWhenClickBack();
            return;
        }

        if (FileOperationModelImpl.mCurrentFileOperationState == 1) {   //处于选择状态
            quitSelectStatusWhenClickBack();
        } else {
            List<FileInfo> navFileInfos = mStorageFileNavigationAdapter.getFileInfos();

            if (navFileInfos.size() == 0) {//退到最外边
                mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
                getActivity().finish();
            } else if (navFileInfos.size() == 1) {
                // A single trail item means the current directory is the top of the trail, so the
                // root is reloaded: the volume list, or the root of the single volume.
                getSDCardFileInfo();
                mViewDelegate.setNavArrowStatus(View.GONE);
                mStorageFileNavigationAdapter.clearData();
            } else {    // 删除最后一个path item 然后取出倒数第二个path，然后加载到文件列表上
                navFileInfos.remove(navFileInfos.size() - 1);
                FileInfo fileInfo = navFileInfos.get(navFileInfos.size() - 1);
                getFirstLevelInfoOfDirectory(fileInfo.getPath(),false);
                FileStorageNavigationAdapter.mCurrentPath = fileInfo.getPath();
                mStorageFileNavigationAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Only the handoff half of back: when a copy or move came from another page, clears the flag
     * and lets BackpressedUtil restart the activities; the selection state is left to the caller.
     */
    private void processBackPressed() {
        if (otherPageCopyOrMove) {
            otherPageCopyOrMove = false;
            BackpressedUtil.startActivities();
        }

    }

    /**
     * Enters select mode only from the normal state, but always announces the select status with
     * the current count, so a repeated menu click just re-sends the notice.
     */
    private void onSelectMenuClicked() {
        if (FileOperationModelImpl.mCurrentFileOperationState == 0) {
            FileOperationModelImpl.mCurrentFileOperationState = 1;
            mViewDelegate.changeBottonFileOperationShowState(true);
            mStorageFileListAdapter.notifyDataSetChanged();
        }
        mViewDelegate.setViewOnNavShowStatus(View.VISIBLE);
        FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_select_status");
        fileOperaionAction.setEnterSelectStatus(true);
        fileOperaionAction.setFileSelectedCounts(mSelectedFileInfos.size());
        RxBusHelper.get().post("action_file_operation_select_status", fileOperaionAction);
        mViewDelegate.changeTopNavigationBackground(true);
    }

    private void onRefreshMenuClicked() {
        mViewDelegate.showProgress(R.string.refreshing);
        // The no-argument clearCache drops the whole loader cache, unlike the per-directory calls
        // elsewhere, so the reload reads storage again.
        FileDataLoader.from().clearCache();
        if (FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
            getSDCardFileInfo();
        } else {
            getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath, false);
        }
    }

    private void onSortMenuClicked() {
        showFileSortWindow();
    }

    private void onNewFolderMenuClicked() {
        showNewFolderDialog();
    }

    /**
     * Unregisters all nine topics registered in onCreate, passing the same observables so that
     * RxBusHelper can match each subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("page test == " + this + "onDestroy()");
        RxBusHelper.get().unregister("action_file_operation_add_all", mAddAllFilesObservable);
        RxBusHelper.get().unregister("action_file_operation_remove_all", mRevoveAllFilesObservable);
        RxBusHelper.get().unregister("action_file_operation_cancel_select_file", mCancelSelectObservable);
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
        RxBusHelper.get().unregister("action_menu_in_storage_clicked", mMenuClickedInStoragebservable);
        RxBusHelper.get().unregister("action_mainpage_notify_storagepage", mMainPageNotifyStoragePageObservable);
        RxBusHelper.get().unregister("action_file_operation_success_notify", mFileOperationSuccessNotifyObservable);
        RxBusHelper.get().unregister("action_scan_file_notify_page", mScanNotifyStorageObservable);
        RxBusHelper.get().unregister("action_other_page_notify_storage_operation", mNotifyStorageOperationObservable);
    }

    /**
     * Another page hands over files to copy or move: the selection is replaced with them, the
     * handoff flag is set, and the paste phase begins as if this page's own copy or move button
     * had been pressed.
     */
    private Action1<StoragePageAndOtherPageFileOperationAction> mNotifyStorageEvent = new Action1<StoragePageAndOtherPageFileOperationAction>() {
        @Override
        public void call(StoragePageAndOtherPageFileOperationAction notifyStorageOperation) {
            boolean isMove = notifyStorageOperation.isMove();
            List<FileInfo> mData = notifyStorageOperation.getmOperationList();
            mSelectedFileInfos.clear();
            mSelectedFileInfos.addAll(mData);
            otherPageCopyOrMove = true;
            if (isMove) {
                prepareCopyOrMoveFiles(false);
            } else {
                prepareCopyOrMoveFiles(true);
            }

            Logger.i("operation:" + isMove + "传递的数据" + mData.size());
        }
    };

    /**
     * SEARCH only records analytics; the search itself arrives as main-page action type 6.
     */
    private Action1<MenuClickedAction> mMenuClickedEvent = new Action1<MenuClickedAction>() {
        @Override
        public void call(MenuClickedAction menuClickedAction) {
            int clickPosition = menuClickedAction.getClickPosition();
            switch (clickPosition) {
                case SEARCH:
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerMoreMenuSearch);
                    break;
                case SORT:
                    onSortMenuClicked();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerMoreMenuSort);
                    break;
                case REFRESH:
                    onRefreshMenuClicked();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerMoreMenuRefresh);
                    break;
                case SELECT:
                    onSelectMenuClicked();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerMoreMenuSelected);
                    break;
                case NEW_FOLDER:
                    onNewFolderMenuClicked();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerMoreMenuNewFolder);
                    break;
            }
        }
    };

    /**
     * A null event only hides progress. For encrypt events: success shows a toast while the
     * selection is non-empty; an error turns the safe-box file id back into a path with
     * FileIdHelper.parseId, finds the selected item with that path and drops it from the selection
     * with a toast; progress updates the custom progress display.
     */
    private Action1<SafeBoxEvent> mSafeBoxOperationEvent = new Action1<SafeBoxEvent>() {
        @Override
        public void call (SafeBoxEvent safeBoxEvent) {
            if (null == safeBoxEvent) {
                hideProgress();
            } else if ("encrypt".equals(safeBoxEvent.getmOperationType())) {
                if ("success".equals(safeBoxEvent.getmActionType())) {
                    if (mSelectedFileInfos.size() > 0) {
                        mViewDelegate.showToast(getString(R.string.safebox_operation_encrypt_successfully));
                    }
                } else if ("error".equals(safeBoxEvent.getmActionType())) {
                    SafeBoxFile safeBoxFile = safeBoxEvent.getmFile();
                    if (null != safeBoxFile) {
                        String filePath = FileIdHelper.parseId(safeBoxFile.getSafeFileId());
                        FileInfo info = parseToFileInfo(filePath);
                        if (null != info) {
                            mSelectedFileInfos.remove(info);
                            mViewDelegate.showToast(info.getName() + " " + getString(R.string.safebox_operation_encrypt_failed));
                        }
                    }
                } else if ("progress".equals(safeBoxEvent.getmActionType())) {
                    setCustomProgress(safeBoxEvent.getmPercent());
                } else if ("complete".equals(safeBoxEvent.getmActionType())) {
                }
            }
        }
    };

    /**
     * One handler serves three topics. Each event's name equals the topic it was posted on, so the
     * switch on the name dispatches it.
     */
    private Action1<FileOperaionAction> mFileOperationEvent = new Action1<FileOperaionAction>() {
        @Override
        public void call(FileOperaionAction fileOperaionAction) {
            String event = fileOperaionAction.getEvent();
            switch (event) {
                case "action_file_operation_add_all":
                    selectAllFiles();
                    break;
                case "action_file_operation_remove_all":
                    removeAllSelectFiles();
                    break;
                case "action_file_operation_cancel_select_file":
                    cancelFileSelect();
                    break;
            }
        }
    };

    public static FileStorageFragment newInstance() {
        FileStorageFragment fragment = new FileStorageFragment();
        return fragment;
    }

    /**
     * Every topic is observed on the Android main thread, because each handler updates views or
     * adapters. The safe-box stream also gets backpressure operators, since it carries progress
     * events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAddAllFilesObservable = RxBusHelper.get().register("action_file_operation_add_all", FileOperaionAction.class);
        mAddAllFilesObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mFileOperationEvent);

        mRevoveAllFilesObservable = RxBusHelper.get().register("action_file_operation_remove_all", FileOperaionAction.class);
        mRevoveAllFilesObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mFileOperationEvent);

        mCancelSelectObservable = RxBusHelper.get().register("action_file_operation_cancel_select_file", FileOperaionAction.class);
        mCancelSelectObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mFileOperationEvent);

        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        mSafeBoxObservable.observeOn(AndroidSchedulers.mainThread())
            .onBackpressureBuffer().onBackpressureLatest()
            .subscribe(mSafeBoxOperationEvent);

        mMenuClickedInStoragebservable = RxBusHelper.get().register("action_menu_in_storage_clicked", MenuClickedAction.class);
        mMenuClickedInStoragebservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mMenuClickedEvent);

        mMainPageNotifyStoragePageObservable = RxBusHelper.get().register("action_mainpage_notify_storagepage", StoragePageAndMainPageAction.class);
        mMainPageNotifyStoragePageObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mMainPageNotifyStorageEvent);

        mNotifyStorageOperationObservable = RxBusHelper.get().register("action_other_page_notify_storage_operation", StoragePageAndOtherPageFileOperationAction.class);
        mNotifyStorageOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mNotifyStorageEvent);

        mFileOperationSuccessNotifyObservable = RxBusHelper.get().register("action_file_operation_success_notify", FileOperationSuccessNotifyAction.class);
        mFileOperationSuccessNotifyObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mFileOperationSuccessNotifyEvent);

        mScanNotifyStorageObservable = RxBusHelper.get().register("action_scan_file_notify_page", ScannerAction.class);
        mScanNotifyStorageObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mScanNotifyStorageEvent);

    }

    /**
     * Returns the selected item whose path is the given path. Returns null for an empty path or
     * when nothing matches.
     */
    private FileInfo parseToFileInfo(String path) {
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
    protected Class<FileStorageDelegate> getDelegateClass() {
        return FileStorageDelegate.class;
    }

    @Override
    protected void initData() {
        mFileListManager = mViewDelegate.getFileListRecyclerviewLinearLayoutManager();
        mFileSortManager = new FileSortManager();
        Logger.i("File Storage: initData");
        super.initData();
        mStorageFileListAdapter = new FileStorageFileListAdapter(getActivity());
        mViewDelegate.setFileListAdapter(mStorageFileListAdapter);
        mFileStorageModel = new FileStorageModelImpl();
        mFileOperationModel = new FileOperationModelImpl();
        mCategoryViewModel = new FileCategoryViewModelImpl();
        mStorageFileNavigationAdapter = new FileStorageNavigationAdapter(getActivity());
        mStorageFileNavigationAdapter.setCurrentPath(mSDCardRootDir);
        mViewDelegate.setFileNavigationAdapter(mStorageFileNavigationAdapter);
        getSDCardFileInfo();
    }


    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();


        // The file list click event
        mStorageFileListAdapter.setOnItemClickListener(new FileStorageFileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Outside search, opening an item asks the main page for the full menu.
                if (!mIsSearch) {
                    notifyMainActivityChangeMenu(true);
                }
                final FileInfo fileInfo = mStorageFileListAdapter.getItemByPosition(position);
                // State 0 (normal) opens the item; in any other state the click toggles the item's
                // selection.
                switch (FileOperationModelImpl.mCurrentFileOperationState) {
                    case 0:
                        mFileOperationModel.clickFile(fileInfo, getActivity(), new OnModelLoadListener<List<FileInfo>>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(List<FileInfo> fileInfos) {
                                // Must run before the trail push: it saves the scroll of the
                                // directory being left onto the current last trail item, or onto
                                // the root fields when the trail is empty, so going back can
                                // restore it.
                                saveListStatus();
                                if (mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY || mCurrentFileOperationStatus == FILE_OPERTION_STATUS_MOVE) {
                                    // During a pending paste the main page is told its top bar
                                    // mode again, type 3 for copy and 2 for move, with the
                                    // new-folder icon shown.
                                    notifyMainPageChangeTopUi(mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY ? 3 : 2, true);
                                }

                                if (fileInfos == null || fileInfos.size() == 0) {
                                    mViewDelegate.setNoDataStatus();
                                    mStorageFileListAdapter.clearData();
                                } else {
                                    mViewDelegate.setHasDataStatus();
                                    mFileSortManager.setSortMethod(mCurrentSortMethod);
                                    Collections.sort(fileInfos, mFileSortManager.getComparator());
                                    mStorageFileListAdapter.setDataFromNormaDirectory(fileInfos);
                                }
                                mViewDelegate.setNavArrowStatus(View.VISIBLE);
                                mStorageFileNavigationAdapter.addData(fileInfo);
                                mViewDelegate.scroolFileNavigationRecyclerviewToPosition(mStorageFileNavigationAdapter.getItemCount() - 1);
                                mStorageFileNavigationAdapter.setCurrentPath(fileInfo.getPath());
                                changeBottonFileOperationConfirmShowState();
                            }
                        });
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOpenFile);
                        break;
                    default:
                        addOrRemoveSelectedFile(fileInfo, position);
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileOne);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // At the volume list, and not in search, long-click is refused with a toast, so
                // volumes cannot be selected.
                if ( !mIsSearch && FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
                    ToastUtils.showShort(R.string.root_directory_can_not_be_changed);
                    return;
                }

                if (FileOperationModelImpl.mCurrentFileOperationState == 0) {

                    // Select mode cannot start while a copy or move waits for its destination,
                    // because the selection holds the files to paste.
                    if (mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY || mCurrentFileOperationStatus == FILE_OPERTION_STATUS_MOVE) {
                        ToastUtils.showShort(R.string.file_operation_do_not_enter_select_status_when_copy_or_move_files);
                        return;
                    }

                    FileOperationModelImpl.mCurrentFileOperationState = 1;
                    mViewDelegate.changeBottonFileOperationShowState(true);
                    mViewDelegate.setViewOnNavShowStatus(View.VISIBLE);
                    FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_select_status");
                    fileOperaionAction.setEnterSelectStatus(true);
                    fileOperaionAction.setFileSelectedCounts(mSelectedFileInfos.size());
                    RxBusHelper.get().post("action_file_operation_select_status", fileOperaionAction);
                    mViewDelegate.changeTopNavigationBackground(true);
                    // Entering select mode discards any stale selection. The long-pressed item is
                    // then toggled on below, and that also happens when select mode was already
                    // active.
                    mSelectedFileInfos.clear();
                    mStorageFileListAdapter.notifyDataSetChanged();
                }
                final FileInfo fileInfo = mStorageFileListAdapter.getItemByPosition(position);
                addOrRemoveSelectedFile(fileInfo, position);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerLongItemSelected);
            }
        });

        //File Storage Navigation item Click event
        mStorageFileNavigationAdapter.setOnItemClickListener(new FileStorageNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final FileInfo fileInfo) {
                String clickPath = fileInfo.getPath();
                // Clicking the directory already shown, or an entry without a path, only records
                // analytics.
                if (clickPath == null || clickPath.equals(mStorageFileNavigationAdapter.getCurrentPath())) {
                } else {
                    List<FileInfo> fileInfos = mStorageFileNavigationAdapter.getFileInfos();
                    List<FileInfo> resultFileInfos = new ArrayList<>();
                    // Keeps the trail up to and including the clicked entry. Example: [A, A/B,
                    // A/B/C] with A clicked becomes [A], and A is loaded.
                    for (int i = 0; i < fileInfos.size(); i++) {
                        if (clickPath.equals(fileInfos.get(i).getPath())) {
                            resultFileInfos.add(fileInfos.get(i));
                            break;
                        }
                        resultFileInfos.add(fileInfos.get(i));

                    }
                    mStorageFileNavigationAdapter.setData(resultFileInfos);
                    mViewDelegate.scroolFileNavigationRecyclerviewToPosition(mStorageFileNavigationAdapter.getItemCount() - 1);
                    getFirstLevelInfoOfDirectory(clickPath,false);
                    mStorageFileNavigationAdapter.setCurrentPath(clickPath);
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerStorageNavigation);

            }
        });

        mViewDelegate.setTopLevelDirFileNavigationViewListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the root and empties the trail unless the root is already shown. The
                // confirm bar is updated because pasting is not allowed at the volume list.
                String currentPath = mStorageFileNavigationAdapter.getCurrentPath();
                if ((currentPath != null) && !currentPath.equals(mSDCardRootDir)) {
                    getSDCardFileInfo();
                    mStorageFileNavigationAdapter.setCurrentPath(mSDCardRootDir);
                    mStorageFileNavigationAdapter.clearData();
                    if (FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
                        notifyMainActivityChangeMenu(false);
                    }
                    mViewDelegate.setNavArrowStatus(View.GONE);
                    changeBottonFileOperationConfirmShowState();
                }
            }
        });

        mViewDelegate.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs a selection and asks for confirmation; doDeleteFiles runs only from
                // the dialog's confirm button.
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    showDeleteDialog();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDelete);
                }

            }
        });

        mViewDelegate.setCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCopyOrMoveFiles(true);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuCopy);
            }
        });

        mViewDelegate.setMoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCopyOrMoveFiles(false);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMove);
            }
        });

        mViewDelegate.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the more popup, then greys rename and details when more than one item is
                // selected, since both act on the first selected item only.
                mViewDelegate.showPoupWindow(v);
                prepareProcessMoreClicked();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMore);
            }
        });

        mViewDelegate.setRenameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    startRenameFile();
                    mViewDelegate.dismissPoupWindow();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuRename);
                }
            }
        });

        mViewDelegate.setDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    startLookDeatil();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDetail);
                }
            }
        });

        mViewDelegate.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                    return;
                }
                // Share runs only when FileUtil.canShare accepts the selection; shareFile sends
                // just the first selected item.
                if (FileUtil.canShare(mSelectedFileInfos)) {
                    shareFile();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuShare);
                }
            }
        });

        mViewDelegate.setEncryptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                    return;
                }
                if (FileUtil.canEncrypt(mSelectedFileInfos)) {
                    doEncrypt();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuEncrypt);
                }

            }
        });


        mViewDelegate.setMoveOrCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button is visible only while the status is COPY or MOVE (see
                // changeBottonFileOperationConfirmShowState), so anything other than COPY means
                // move here.
                if (mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY) {
                    doCopyFiles();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationCopy);
                } else {
                    doMoveFiles();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMove);
                }
            }
        });

        mViewDelegate.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel abandons everything: hands control back to a waiting page, leaves select
                // mode, clears the selection and the pending paste, and re-enables view pager
                // swiping.
                processBackPressed();
                quitSelectStatus();
                mSelectedFileInfos.clear();
                FileOperationModelImpl.mCurrentFileOperationState = 0;
                mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
                changeBottonFileOperationConfirmShowState();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationCancel);
            }
        });
    }

    /**
     * The selection is copied into a new list for the safe-box callback. mSelectedFileInfos itself
     * stays filled, because mSafeBoxOperationEvent checks it for the success toast and removes
     * failed items from it. onStart leaves select mode as soon as the operation begins.
     */
    private void doEncrypt() {
        ArrayList<FileInfo> infos = new ArrayList<FileInfo>();
        infos.addAll(mSelectedFileInfos);

        mFileOperationModel.addToSafeBox(infos, new SafeBoxOperationAddCallBack(infos, new OnModelLoadListener() {
            @Override
            public void onStart() {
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
        }, FileStorageFragment.this, 6));

        mViewDelegate.dismissPoupWindow();
    }

    /**
     * Shares only the first selected item, then leaves select mode and clears the selection.
     */
    private void shareFile() {
        FileUtil.shareFile(mSelectedFileInfos.get(0), getActivity());
        mViewDelegate.dismissPoupWindow();
        quitSelectStatus();
        mSelectedFileInfos.clear();
    }

    /**
     * Records the adapter position and top offset of the first visible row. Example: a top row at
     * position 12 whose top is at -40 px is later restored with scrollToPositionWithOffset(12,
     * -40). It needs at least one visible child.
     */
    private void saveListStatus() {
        View topView = mFileListManager.getChildAt(0);
        int lastOffset = topView.getTop();
        int lastPosition = mFileListManager.getPosition(topView);
        List<FileInfo> navFileInfos = mStorageFileNavigationAdapter.getFileInfos();
        if (navFileInfos.size() == 0) {
            mRootLastOffset = lastOffset;
            mRootLastPosition = lastPosition;
        } else {
            FileInfo lastFileInfo = navFileInfos.get(navFileInfos.size() - 1);
            lastFileInfo.setLastPosition(lastPosition);
            lastFileInfo.setLastOffset(lastOffset);
        }

    }

    /**
     * do move
     */
    @Override
    public void doMoveFiles() {
        // notifyOtherPageFinish runs first so a page waiting on a handed-over move is finished
        // whether or not the move can go ahead. If FileUtil.canMove rejects the selection for the
        // current path, everything is reset with a failure toast.
        notifyOtherPageFinish();
        if (!FileUtil.canMove(mSelectedFileInfos, FileStorageNavigationAdapter.mCurrentPath)) {
            ToastUtils.showShort(R.string.moved_failed);
            mViewDelegate.hideProgress();
            mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
            changeBottonFileOperationConfirmShowState();
            quitSelectStatus();
            mSelectedFileInfos.clear();
        } else {
            // Source paths are taken before the move, while the items still hold their old
            // locations, so that on status 0 the old entries can be removed from the MediaStore.
            final String[] paths = MediaStoreUpdateHelelper.getPathArray(mSelectedFileInfos);
            mFileOperationModel.moveFiles(mSelectedFileInfos, FileStorageNavigationAdapter.mCurrentPath, new OnModelLoadListener<FileOperationResult<ArrayList<String>>>() {
                @Override
                public void onStart() {
                    mViewDelegate.showProgress(R.string.moving);
                }

                @Override
                public void onCompleted() {
                    mViewDelegate.hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showShort(R.string.moved_failed);
                    mViewDelegate.hideProgress();
                }

                @Override
                public void onNext(FileOperationResult<ArrayList<String>> fileOperationResult) {
                    // Status 1 asks SafManager for permission with operation code 3 and leaves the
                    // selection and pending status in place. Any other status ends the operation
                    // with the paths in the result; those paths are rescanned in
                    // onFileOperationFinished.
                    if (fileOperationResult.getResultStatus() == 1) {
                        SafManager.getInstance().setOperationCode(3 , FileStorageFragment.this);
                        SafManager.getInstance().requestSafPermissionFromFragment(FileStorageFragment.this);
                    } else {
                        if (fileOperationResult.getResultStatus() == 0) {
                            MediaStoreUpdateHelelper.deleteFileInfoFromMediaStoreASync(paths);
                        }
                        onFileOperationFinished(false, fileOperationResult.getResult());
                    }

                    mViewDelegate.hideProgress();
                }
            });
        }
    }


    /**
     * Ends a handoff from another page: clears the flag, then asks BackpressedUtil to clean its
     * activity list and tell the other page to finish.
     */
    private void notifyOtherPageFinish() {
                if (otherPageCopyOrMove) {
                    otherPageCopyOrMove = false;
                    BackpressedUtil.cleanActivities();
                    BackpressedUtil.notifyOtherPageFinish();
                }
    }

    /**
     * Shows details of the first selected item only, then leaves select mode.
     */
    private void startLookDeatil() {
        FileCategoryDetailHelper.getStorageDetailInfo(mSelectedFileInfos.get(0),getActivity());
        quitSelectStatus();
        mSelectedFileInfos.clear();
        mViewDelegate.dismissPoupWindow();
    }

    private void prepareProcessMoreClicked() {
        if (mSelectedFileInfos.size() > 1) {
            mViewDelegate.setRenameAndDetailGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setRenameAndDetailGreyStatus(View.GONE);
        }
    }

    /**
     * Grey overlays are made VISIBLE to mark encrypt or share as unavailable for the current
     * selection; they are recomputed after each change to the selection.
     */
    private void updateEncryptAndShareStatus() {
        if (!FileUtil.canEncrypt(mSelectedFileInfos)) {
            mViewDelegate.setEncryptGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setEncryptGreyStatus(View.GONE);
        }
        if (!FileUtil.canShare(mSelectedFileInfos)) {
            mViewDelegate.setShareGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setShareGreyStatus(View.GONE);
        }
    }

    /**
     * The item is read before quitSelectStatus. quitSelectStatus keeps mSelectedFileInfos, and
     * doRename later needs it to get the old MediaStore paths.
     */
    private void startRenameFile() {
        FileInfo fileInfo = mSelectedFileInfos.get(0);
        quitSelectStatus();
        showRenameDialog(fileInfo);

    }

    /**
     * Confirm passes the typed name and the edit field through fields into doRename. Cancel leaves
     * select mode and clears the selection.
     */
    private void showRenameDialog(final FileInfo fileInfo) {
        DialogUtils dialogUtils = new DialogUtils();
        mTextInputDialog = dialogUtils.showTextInputDialog(fileInfo.isDir(), getActivity(), R.string.file_operation_rename_file, fileInfo.getName(), new DialogUtils.TextInputConfirmViewClickListener() {
            @Override
            public void onTextInputConfirmViewClickListener(View view, String inputText, EditText et) {
                mFileInfoForRename = fileInfo;
                mRenameFileEdit = et;
                mFileNameForRename = inputText;
                doRename();
            }

            @Override
            public void onTextInputCancelViewClickListener(View view) {
                quitSelectStatus();
                mSelectedFileInfos.clear();
                mStorageFileListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("operation onResume");
    }

    /**
     * The dialog is dismissed only after a successful rename. A bad name or an existing name shows
     * an error under the field and reselects the text. Status 1 asks SafManager for permission
     * with operation code 4 and leaves the dialog open.
     */
    @Override
    public void doRename() {
        String nameCannotInclude = "\\/:\"*?<>|";
        TextView error = (TextView) mTextInputDialog.findViewById(R.id.error);
        if (!FileUtil.isFileNameOk(mFileNameForRename)) {
            error.setVisibility(View.VISIBLE);
            FileUtil.selectEditText(mRenameFileEdit, mFileInfoForRename.isDir());
            String tip = BaseApplication.getContext().getString(R.string.name_could_not_include);
            // The tip text is followed by the characters that FileUtil.isFileNameOk rejects, so
            // the user can see which ones to remove.
            error.setText(tip +  nameCannotInclude);
        } else {
            final String[] paths = MediaStoreUpdateHelelper.getPathArray(mSelectedFileInfos);
            FileOperationResult result = FileUtil.rename(mFileInfoForRename, mFileNameForRename);
            if (result.getResultStatus() == 0) {
                MediaStoreUpdateHelelper.deleteFileInfoFromMediaStoreASync(paths);
                error.setVisibility(View.INVISIBLE);
                // The FileInfo is updated in place, and it is the same object the list adapter
                // holds, so the row shows the new name without a reload. Its path is rebuilt from
                // the directory part of the old path and the new name, and that new path is what
                // gets rescanned.
                mFileInfoForRename.setName(mFileNameForRename);
                mFileInfoForRename.setPath(FileUtil.makePath(FileUtil.getPathFromFilepath(mFileInfoForRename.getPath()), mFileNameForRename));
                ArrayList<FileInfo> renamedFiles = new ArrayList<>();
                renamedFiles.add(mFileInfoForRename);
                MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(getActivity(), MediaStoreUpdateHelelper.getPathArray(renamedFiles));
                quitSelectStatus();
                mSelectedFileInfos.clear();
                sortAndLocateWhenRenameSuccessfully(mFileNameForRename);
                mTextInputDialog.dismiss();
            } else if (result.getResultStatus() == 1) {
                SafManager.getInstance().setOperationCode(4, FileStorageFragment.this);
                SafManager.getInstance().requestSafPermissionFromFragment(FileStorageFragment.this);
            } else {
                FileUtil.selectEditText(mRenameFileEdit, mFileInfoForRename.isDir());
                error.setVisibility(View.VISIBLE);
                error.setText(getActivity().getString(R.string.the_name_has_already_existed));
            }
        }
    }

    /**
     * Re-sorts the shown list in place and scrolls to the first item bearing the new name, or to
     * position 0 if no item has that name.
     */
    private void sortAndLocateWhenRenameSuccessfully(String newName) {
        mFileSortManager.setSortMethod(mCurrentSortMethod);
        Collections.sort(mStorageFileListAdapter.getFileInfos(), mFileSortManager.getComparator());
        int position = 0;
        for (int i = 0 ; i < mStorageFileListAdapter.getFileInfos().size(); i ++) {
            if (newName.equals(mStorageFileListAdapter.getFileInfos().get(i).getName())) {
                position = i;
                break;
            }
        }
        mStorageFileListAdapter.notifyDataSetChanged();
        mViewDelegate.scroolFileListRecyclerviewToPosition(position);
    }

    /**
     * While a paste is pending, view pager swiping is turned off after a 200 ms delay, and the
     * confirm bar shows only in a real directory, not at the volume-list sentinel. Otherwise
     * swiping is turned on at once and the bar is hidden.
     */
    private void changeBottonFileOperationConfirmShowState() {
        if (mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY || mCurrentFileOperationStatus == FILE_OPERTION_STATUS_MOVE) {
            if (getActivity() instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) getActivity();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("Scroll Debug FileStorageFragment mainActivity.setViewPagerCanScroll(false)");
                        mainActivity.setViewPagerCanScroll(false);
                    }
                },200);
            }
            if (!FileStorageNavigationAdapter.mCurrentPath.equals(mTwoSDCardRoot)) {
                mViewDelegate.changeBottonFileOperationConfirmShowState(View.VISIBLE);
            } else {
                mViewDelegate.changeBottonFileOperationConfirmShowState(View.GONE);
            }
        } else {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setViewPagerCanScroll(true);
                }
                mViewDelegate.changeBottonFileOperationConfirmShowState(View.GONE);
        }
    }

    /**
     * Leaves search first so the destination is browsed in the normal listing. The selection is
     * kept, since it is the set of files to paste. The confirm button is labelled paste or move in
     * upper case for the current locale, and the view returns to the root with an empty trail so
     * the user can pick a destination.
     */
    private void prepareCopyOrMoveFiles(boolean isCopy) {
        mViewDelegate.dismissPoupWindow();
        if (mIsSearch) {
            notifyMainQuitSearchStatus();
            mStorageFileListAdapter.setSearch(false);
        }
        if (mSelectedFileInfos.size() == 0) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
        } else {
            if (isCopy) {
                mCurrentFileOperationStatus = FILE_OPERTION_STATUS_COPY;
                mViewDelegate.setMoveOrCopyText(getString(R.string.file_operation_paste).toUpperCase(getResources().getConfiguration().locale));
            } else {
                mCurrentFileOperationStatus = FILE_OPERTION_STATUS_MOVE;
                mViewDelegate.setMoveOrCopyText(getString(R.string.file_operation_move).toUpperCase(getResources().getConfiguration().locale));
            }
            quitSelectStatus();
            getSDCardFileInfo();
            mStorageFileNavigationAdapter.clearData();
        }
    }

    /**
     * Posts a top bar mode to the main page; callers pass 3 while copying and 2 while moving, and
     * say whether the new-folder icon should show.
     */
    private void notifyMainPageChangeTopUi(int type, boolean shouldShowNewFolderIcon) {
         StoragePageAndMainPageAction storagePageAndMainPageAction = new StoragePageAndMainPageAction("action_storagepage_notify_mainpage");
         storagePageAndMainPageAction.setType(type);
         storagePageAndMainPageAction.setShouldShowNewFolderIcon(shouldShowNewFolderIcon);
        RxBusHelper.get().post("action_storagepage_notify_mainpage",storagePageAndMainPageAction);
    }

    /**
     * Resets select mode flags and UI and clears each selected item's selected flag, but keeps
     * mSelectedFileInfos and does not redraw the list. onDeleteSuccessfully needs exactly this,
     * because it has already replaced the adapter data.
     */
    private void quiteSelectStatusWithoutRefreshUI() {
        mViewDelegate.changeTopNavigationBackground(false);
        FileOperationModelImpl.mCurrentFileOperationState = 0;
        mViewDelegate.changeBottonFileOperationShowState(false);
        FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_fragment_quit_select_status");
        RxBusHelper.get().post("action_file_operation_fragment_quit_select_status", fileOperaionAction);
        changeFileSelectStatus(mSelectedFileInfos, false);
        mViewDelegate.setViewOnNavShowStatus(View.GONE);
    }

    private void quitSelectStatus() {
        quiteSelectStatusWithoutRefreshUI();
        mStorageFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Full reset after a cancel or a delete notice: ends any handoff, clears the pending paste,
     * unflags and clears the selection, refreshes the encrypt and share overlays and redraws the
     * list.
     */
    private void cancelFileSelect() {
        processBackPressed();
        mViewDelegate.setViewOnNavShowStatus(View.GONE);
        FileOperationModelImpl.mCurrentFileOperationState = 0;
        mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
        changeBottonFileOperationConfirmShowState();
        changeFileSelectStatus(mSelectedFileInfos, false);
        mSelectedFileInfos.clear();
        updateEncryptAndShareStatus();
        mViewDelegate.changeBottonFileOperationShowState(false);
        mStorageFileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void doCopyFiles() {
        // As with move, any page waiting on a handed-over copy is finished first; the copy itself
        // goes ahead only when isCapacityEnough accepts the selection.
        notifyOtherPageFinish();
        if (!isCapacityEnough()) {
            ToastUtils.showShort(R.string.storage_is_not_enough);
        } else {
            // The select state is reset before copying. Status 1 asks SafManager for permission
            // with operation code 2; any other status ends the operation with the copied paths.
            FileOperationModelImpl.mCurrentFileOperationState = 0;
            mFileOperationModel.copyFiles(mSelectedFileInfos, FileStorageNavigationAdapter.mCurrentPath, new OnModelLoadListener<FileOperationResult<ArrayList<String>>>() {
                @Override
                public void onStart() {
                    mViewDelegate.showProgress(R.string.copying);
                }

                @Override
                public void onCompleted() {
                    mViewDelegate.hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showShort(R.string.pasted_failed);
                    mViewDelegate.hideProgress();
                }

                @Override
                public void onNext(FileOperationResult<ArrayList<String>> fileOperationResult) {
                    if (fileOperationResult.getResultStatus() == 1) {
                        SafManager.getInstance().setOperationCode(2 , FileStorageFragment.this);
                        SafManager.getInstance().requestSafPermissionFromFragment(FileStorageFragment.this);
                    } else {
                        onFileOperationFinished(true, fileOperationResult.getResult());
                    }
                    mViewDelegate.hideProgress();
                }
            });
        }
    }

    /**
     * Compares the free capacity reported for the current path with the summed sizes of the
     * selected items. Example: items of 300 and 900 bytes need 1200; a destination reporting 1000
     * fails. An empty selection always passes.
     */
    private boolean isCapacityEnough() {
        long srcCapacity = 0;
        boolean isCapacityEnough = true;
        long destCapacity = FileUtil.getCapacityInfo(FileStorageNavigationAdapter.mCurrentPath);
        for (FileInfo fileInfo : mSelectedFileInfos) {
            srcCapacity += fileInfo.getSize();
        }
        if (destCapacity < srcCapacity) {
                isCapacityEnough = false;
        }
        return isCapacityEnough;
    }

    /**
     * Both branches rescan the new paths and post a success notice, type 2 for copy and 3 for
     * move, through doPostNotify, which also reloads the current directory. A move also drops the
     * cached listings of the source directories, and this needs the selection, so it is cleared
     * last.
     */
    private void onFileOperationFinished(boolean isCopy, ArrayList<String> paths) {
        mViewDelegate.hideProgress();
        mCurrentFileOperationStatus = FILE_OPERTION_STATUS_NONE;
        changeBottonFileOperationConfirmShowState();
        quitSelectStatus();
        if (isCopy) {
            MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(getActivity(), paths);
            FileOperationSuccessNotifyAction notifyAction = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
            notifyAction.setType(2);
            doPostNotify(notifyAction);
            ToastUtils.showShort(R.string.file_operation_pasted_successfully);
        } else {
            MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(getActivity(), paths);
            FileOperationSuccessNotifyAction notifyAction = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
            notifyAction.setType(3);
            doPostNotify(notifyAction);
            ToastUtils.showShort(R.string.file_operation_moved_successfully);
            removeTheSrcMoveDirCache(mSelectedFileInfos);
        }
        mSelectedFileInfos.clear();
    }

    /**
     * Clears the loader cache for each moved item's parent directory, so those directories are
     * read again the next time they are opened.
     */
    private void removeTheSrcMoveDirCache (List<FileInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }

        for (FileInfo info : infos) {
            FileDataLoader.from().clearCache(FileUtil.getParentDir(info.getPath()));
        }
    }
    /**
     * copy success  and display new file in list immediately
     * @param paths
     */
    private void refreshList(ArrayList<String> paths) {

        if (paths == null || paths.isEmpty()) {
            return;
        }

        File itemFile;
        FileInfo fileInfo;
        for(String itemPath : paths) {
            itemFile = new File(itemPath);
            fileInfo = FileUtil.getFileSelfInfo(itemFile, false, false);
            if (fileInfo != null) {
                mStorageFileListAdapter.addFileInfo(fileInfo);
            }
        }
        List<FileInfo> fileInfos = mStorageFileListAdapter.getFileInfos();
        mFileSortManager.setSortMethod(mCurrentSortMethod);
        Collections.sort(fileInfos, mFileSortManager.getComparator());
        mViewDelegate.setNoFileSearchTIpsGone();
        mStorageFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs 50 ms later: clears the destination's cache before reloading so the listing is read
     * from storage, posts the success notice to the other pages, then reloads the current
     * directory.
     */
    private void doPostNotify(final FileOperationSuccessNotifyAction notifyAction) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FileDataLoader.from().clearCache(FileStorageNavigationAdapter.mCurrentPath);
                RxBusHelper.get().post("action_file_operation_success_notify",notifyAction);
                getFirstLevelInfoOfDirectory(FileStorageNavigationAdapter.mCurrentPath,false);
            }
        },50);

    }

    /**
     * Items are unflagged before the list is cleared, since changeFileSelectStatus walks that same
     * list; cleared first, the rows would stay marked selected.
     */
    private void removeAllSelectFiles() {
        changeFileSelectStatus(mSelectedFileInfos, false);
        mSelectedFileInfos.clear();
        notifyMainActivitySelectedFileCountsChanged(mSelectedFileInfos.size());
        updateEncryptAndShareStatus();
        mStorageFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Selects exactly what the file list adapter holds, so select-all at a search result covers
     * only the results shown.
     */
    private void selectAllFiles() {
        mSelectedFileInfos.clear();
        mSelectedFileInfos.addAll(mStorageFileListAdapter.getFileInfos());
        updateEncryptAndShareStatus();
        changeFileSelectStatus(mSelectedFileInfos, true);
        notifyMainActivitySelectedFileCountsChanged(mSelectedFileInfos.size());
        mStorageFileListAdapter.notifyDataSetChanged();
    }

    private void changeFileSelectStatus(List<FileInfo> fileInfos, boolean isSelected) {
        for (int i = 0; i < fileInfos.size(); i++) {
            fileInfos.get(i).setSelected(isSelected);
        }
    }

    /**
     * Creates the folder in the current directory. A bad name or an existing name keeps the dialog
     * open with an error. On success the new folder is inserted into the sorted list and scrolled
     * to, passed to the media scanner, and the directory's cached listing is cleared. Status 1
     * asks SafManager for permission with operation code 1.
     */
    @Override
    public void createFolder() {
        String nameCannotInclude = "\\/:\"*?<>|";
        TextView error = (TextView) mNewFolderDialog.findViewById(R.id.error);
        String currentPath;
        if (!FileUtil.isFileNameOk(mFolderNameForCreate)) {
            error.setVisibility(View.VISIBLE);
            FileUtil.selectEditText(mCreateFolderEdit, true);
            String tip = BaseApplication.getContext().getString(R.string.name_could_not_include);
            error.setText(tip + nameCannotInclude);
        } else {
            currentPath = FileStorageNavigationAdapter.mCurrentPath;
            String folderPath = FileUtil.makePath(currentPath, mFolderNameForCreate);
            FileOperationResult result = FileUtil.createFolder(folderPath);
            if (result.getResultStatus() == 0) {
                error.setVisibility(View.INVISIBLE);
                mNewFolderDialog.dismiss();
                File file = new File(folderPath);
                FileInfo fileInfo = FileUtil.getFileSelfInfo(file, false, false);
                sortAndLocateWhenCreateFolderSuccessfully(fileInfo);
                notifyMediaProviderUpdateWhenFileOperationSuccessfully (new String[] {folderPath});
                FileDataLoader.from().clearCache(FileStorageNavigationAdapter.mCurrentPath);
            } else if (result.getResultStatus() == 1) {
                SafManager.getInstance().setOperationCode(1 , FileStorageFragment.this);
                SafManager.getInstance().requestSafPermissionFromFragment(FileStorageFragment.this);
                return;
            } else {
                error.setVisibility(View.VISIBLE);
                error.setText(getActivity().getString(R.string.the_name_has_already_existed));
                FileUtil.selectEditText(mCreateFolderEdit, true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to SafManager before the superclass sees it,
        // including the results of the permission requests made above.
        SafManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The dialog opens with a default name that no item in the current listing has; confirming
     * goes through createFolder.
     */
    private void showNewFolderDialog() {
        DialogUtils dialogUtils = new DialogUtils();
        String folderName = createDefaultUniqueFolderName();
        mNewFolderDialog = dialogUtils.showTextInputDialog(true, getActivity(), R.string.file_operation_new_folder_dialog_title, folderName, new DialogUtils.TextInputConfirmViewClickListener() {
            @Override
            public void onTextInputConfirmViewClickListener(View view, String folderName, EditText et) {
                mCreateFolderEdit = et;
                mFolderNameForCreate = folderName;
                createFolder();
            }

            @Override
            public void onTextInputCancelViewClickListener(View view) {

            }
        });
    }

    /**
     * Tries the bare name first, then the name followed by 1, 2 and so on, rescanning the whole
     * listing for each try. Example with "N" and "N1" present: "N" matches so i becomes 1; "N1"
     * matches so i becomes 2; "N2" matches nothing, j reaches the size and "N2" is returned. If
     * only "N1" exists, "N" is returned at once.
     */
    private String createDefaultUniqueFolderName() {
        int i = 0;
        String folderName = getActivity().getString(R.string.untitled_folder);
        List<FileInfo> fileInfos = mStorageFileListAdapter.getFileInfos();
        int j;
        boolean isFirstCompare = true;
        String compareName;
        do {
            if (isFirstCompare) {
                compareName = folderName;
            } else {
                compareName = folderName + i;
            }
            for (j = 0 ; j < fileInfos.size(); j++) {
                FileInfo fileInfo = fileInfos.get(j);
                if (compareName.equals(fileInfo.getName())) {
                    i ++;
                    break;
                }
            }
            isFirstCompare = false;
        } while (j != fileInfos.size());
        folderName = compareName;
        return folderName;
    }

    /**
     * The confirm button runs doDeleteFiles and the other button does nothing; the tip text comes
     * from FileUtil.getDeleteTips for the current selection.
     */
    private void showDeleteDialog() {
        DialogUtils dialogUtils = new DialogUtils();
        String title = getString(R.string.file_operation_delete_title);
        String tips = FileUtil.getDeleteTips(mSelectedFileInfos);
        dialogUtils.showDeleteDialog(getActivity(), title, tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDeleteFiles();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Adds the new folder straight into the list the adapter displays, re-sorts it with the
     * current method, and scrolls to the first item with the folder's name, or to 0 if none has
     * it.
     */
    private void sortAndLocateWhenCreateFolderSuccessfully(FileInfo createFolder) {
        List<FileInfo> fileInfos = mStorageFileListAdapter.getFileInfos();
        fileInfos.add(createFolder);
        mFileSortManager.setSortMethod(mCurrentSortMethod);
        Collections.sort(fileInfos, mFileSortManager.getComparator());
        int position = 0;
        for (int i = 0 ; i < fileInfos.size(); i ++) {
            if (createFolder.getName().equals(fileInfos.get(i).getName())) {
                position = i;
                break;
            }
        }
        mViewDelegate.setNoFileSearchTIpsGone();
        mStorageFileListAdapter.notifyDataSetChanged();
        mViewDelegate.scroolFileListRecyclerviewToPosition(position);
    }

    @Override
    public void doDeleteFiles() {

        // Status 1 asks SafManager for permission with operation code 5 and keeps the selection.
        // Status 0 removes the deleted rows and posts success type 4. Any other status shows a
        // permission toast and drops the selection.
        mFileOperationModel.deleteFile(mSelectedFileInfos, new OnModelLoadListener<FileOperationResult>() {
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
            public void onNext(FileOperationResult fileOperationResult) {
                if (fileOperationResult.getResultStatus() == 1) {
                    SafManager.getInstance().setOperationCode(5 , FileStorageFragment.this);
                    SafManager.getInstance().requestSafPermissionFromFragment(FileStorageFragment.this);
                } else if (fileOperationResult.getResultStatus() == 0){
                    ToastUtils.showShort(R.string.file_operation_deleted_successfully);
                    onDeleteSuccessfully();
                    FileOperationSuccessNotifyAction notifyAction = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
                    notifyAction.setType(4);
                    RxBusHelper.get().post("action_file_operation_success_notify",notifyAction);
                } else {
                    ToastUtils.showShort(R.string.saf_can_not_grant_permission);
                    quitSelectStatus();
                    mSelectedFileInfos.clear();
                }
                mViewDelegate.hideProgress();
            }
        });
    }

    @Override
    public void doAddSafeBox() {}

    @Override
    public void doDeleteSafeBox() {}

    /**
     * Updates the list in place instead of reloading it. Nothing changes when the selection is
     * empty or the volume list is shown. When the list and the selection are the same size, every
     * row is taken as deleted and the empty state is shown; otherwise the selected items are
     * removed from a copy. Example: 10 rows with 3 selected leave 7.
     */
    private void onDeleteSuccessfully() {

        if (mSelectedFileInfos.size() == 0) {
            return;
        }
        if (mTwoSDCardRoot.equals(FileStorageNavigationAdapter.mCurrentPath)) {
            return;
        }

        if (mStorageFileListAdapter.getFileInfos().size() == mSelectedFileInfos.size()) {
            mViewDelegate.setNoDataStatus();
            mStorageFileListAdapter.clearData();
        } else {
            List<FileInfo> fileInfos = new ArrayList<>(mStorageFileListAdapter.getFileInfos());
            FileDataLoader.from().clearCache(FileStorageNavigationAdapter.mCurrentPath);
            fileInfos.removeAll(mSelectedFileInfos);
            mViewDelegate.setHasDataStatus();
            mStorageFileListAdapter.setDataFromNormaDirectory(fileInfos);
        }
        quiteSelectStatusWithoutRefreshUI();
        mSelectedFileInfos.clear();
    }


    private void notifyMediaProviderUpdateWhenFileOperationSuccessfully(String[] paths) {
       // Asks the media scanner to index the paths, with no MIME types and no completion callback.
       MediaScannerConnection.scanFile(getActivity(), paths, null,  null);

    }


    /**
     * Toggles the item's membership with List.contains, so FileInfo equality decides a match.
     * After the toggle it refreshes the overlays, redraws just that row and posts the new count.
     * It also posts whether the selection size now equals the list's item count, which marks all
     * items as selected.
     */
    private void addOrRemoveSelectedFile(FileInfo fileInfo, int position) {
        if (mSelectedFileInfos.contains(fileInfo)) {
            mSelectedFileInfos.remove(fileInfo);
            fileInfo.setSelected(false);
            Logger.i("File Select : " + fileInfo + " has exist");
            Logger.i("File Select : Current slectedFiles is" + mSelectedFileInfos);
        } else {
            mSelectedFileInfos.add(fileInfo);
            fileInfo.setSelected(true);
            Logger.i("File Select : " + fileInfo + " not exist");
            Logger.i("File Select : Current slectedFiles is" + mSelectedFileInfos);
        }
        updateEncryptAndShareStatus();
        mStorageFileListAdapter.notifyItemChanged(position);
        notifyMainActivitySelectedFileCountsChanged(mSelectedFileInfos.size());
        FileOperaionAction allFileSelectedOrNotFileOperaionAction = new FileOperaionAction("action_file_operation_file_all_selected_or_not");
        Logger.i("File Select: FileStorageFragment post " + allFileSelectedOrNotFileOperaionAction);
        allFileSelectedOrNotFileOperaionAction.setEnterSelectStatus(true);
        allFileSelectedOrNotFileOperaionAction.setSelectedAllFiles(mSelectedFileInfos.size() == mStorageFileListAdapter.getItemCount());
        RxBusHelper.get().post("action_file_operation_file_all_selected_or_not", allFileSelectedOrNotFileOperaionAction);
    }

    private void notifyMainActivitySelectedFileCountsChanged(int newCounts) {
        FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_file_selected_counts_changed");
        fileOperaionAction.setEnterSelectStatus(true);
        fileOperaionAction.setFileSelectedCounts(newCounts);
        RxBusHelper.get().post("action_file_operation_file_selected_counts_changed", fileOperaionAction);
    }

    // 获得整个SD卡的信息
    private void getSDCardFileInfo() {
        Logger.i("No Files Debug getSDCardFileInfo()");
        mViewDelegate.setNavArrowStatus(View.GONE);
        // During a pending paste, tells the main page its top bar mode again. The new-folder icon
        // is offered only with exactly one volume, because only then is the root a real directory.
        if (mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY || mCurrentFileOperationStatus == FILE_OPERTION_STATUS_MOVE) {
            notifyMainPageChangeTopUi(mCurrentFileOperationStatus == FILE_OPERTION_STATUS_COPY ?
                3 : 2, mSdCardCounts == 1);

        }
        mFileStorageModel.getSDCardFileInfo(new OnModelLoadListener<List<SDCardFileInfo>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SDCardFileInfo> sdCardFileInfos) {
                Logger.i("File Storage: Fragment 获取到数据：" + sdCardFileInfos);
                Logger.i("No Files Debug getSDCardFileInfo() " + "result = " + sdCardFileInfos.size());
                if (sdCardFileInfos == null || sdCardFileInfos.size() == 0) {
                    mViewDelegate.setNoDataStatus();
                    mStorageFileListAdapter.clearData();
                } else {
                    mSdCardCounts = sdCardFileInfos.size();
                    mSDCardFileInfos.clear();
                    mSDCardFileInfos.addAll(sdCardFileInfos);
                    mViewDelegate.setHasDataStatus();
                    showSDCardInfoBySDCardCounts(sdCardFileInfos);
                }
            }
        });
    }

    /**
     * With one volume, its path becomes the root and its contents are listed with isFromInitData
     * true, so the main page is not asked for the full menu. With any other count, the sentinel
     * becomes the root, the volumes themselves are listed, and the main page gets the reduced
     * menu.
     */
    private void showSDCardInfoBySDCardCounts(List<SDCardFileInfo> sdCardFileInfos) {
        if (mSdCardCounts == 1) {
            SDCardFileInfo sdCardFileInfo = sdCardFileInfos.get(0);
            mOneSDCardRoot = sdCardFileInfo.getPath();
            mSDCardRootDir = mOneSDCardRoot;
            FileStorageNavigationAdapter.mCurrentPath = mSDCardRootDir;
            getFirstLevelInfoOfDirectory(mSDCardRootDir,true);
        } else {
            Logger.i("No Files Debug showSDCardInfoBySDCardCounts() " + "sdCardFileInfos = " + sdCardFileInfos.size());
            mSDCardRootDir = mTwoSDCardRoot;
            FileStorageNavigationAdapter.mCurrentPath = mSDCardRootDir;
            mStorageFileListAdapter.setDataFromSDCardDirectory(sdCardFileInfos);
            mViewDelegate.hideProgress();
            changeBottonFileOperationConfirmShowState();
            notifyMainActivityChangeMenu(false);
        }
    }

    /**
     * Posts the menu change only while MainActivityDelegate.mCurrentPage is 1.
     */
    private void notifyMainActivityChangeMenu(boolean fullMenu) {
        if (MainActivityDelegate.mCurrentPage == 1) {
            StoragePageNotifyMainPageChangeMenuAction action = new StoragePageNotifyMainPageChangeMenuAction("action_storagepage_notify_mainpage_change_menu");
            action.setFullMenu(fullMenu);
            RxBusHelper.get().post("action_storagepage_notify_mainpage_change_menu",action);
        }
    }

    // 获取单个文件夹下的文件信息
    private void getFirstLevelInfoOfDirectory(String dirPath, boolean isFromInitData) {

        // A load started from showSDCardInfoBySDCardCounts passes true and skips the full-menu
        // request; every other load asks for the full menu before loading.
        if (!isFromInitData) {
            notifyMainActivityChangeMenu(true);
        }

        // An empty path loads nothing and only hides progress; the sentinel path reloads the
        // volume list instead of a directory.
        if (TextUtils.isEmpty(dirPath)) {
            mViewDelegate.hideProgress();
            return;
        } else if (dirPath.equals(mTwoSDCardRoot)) {
              getSDCardFileInfo();
        } else {
            File dirFile = new File(dirPath);
            mFileStorageModel.getFirstLevelInfoOfDirectory(dirFile, new OnModelLoadListener<List<FileInfo>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    mViewDelegate.hideProgress();
                }

                @Override
                public void onNext(List<FileInfo> fileInfos) {
                    if (fileInfos == null || fileInfos.size() == 0) {
                        mViewDelegate.setNoDataStatus();
                        mStorageFileListAdapter.clearData();
                    } else {
                        mViewDelegate.setHasDataStatus();
                        mFileSortManager.setSortMethod(mCurrentSortMethod);
                        Collections.sort(fileInfos, mFileSortManager.getComparator());
                        mStorageFileListAdapter.setDataFromNormaDirectory(fileInfos);
                        // After a non-empty load, scroll is restored from the root fields while
                        // the root is shown, otherwise from the last trail item. This branch
                        // assumes the trail is non-empty whenever the current path is not the
                        // root; a saved position of -1 skips the restore.
                        if (FileStorageNavigationAdapter.mCurrentPath.equals(mSDCardRootDir)) {
                            if (mRootLastPosition != -1) {
                                mFileListManager.scrollToPositionWithOffset(mRootLastPosition,mRootLastOffset);
                            }
                        } else {
                            List<FileInfo> navFileInfos = mStorageFileNavigationAdapter.getFileInfos();
                            FileInfo fileInfo = navFileInfos.get(navFileInfos.size() - 1);
                            if (fileInfo.getLastPosition() != -1) {
                                mFileListManager.scrollToPositionWithOffset(fileInfo.getLastPosition(), fileInfo.getLastOffset());
                            }
                        }
                    }
                    mViewDelegate.hideProgress();
                }
            });
            // The confirm bar is updated when the request is made, not in the callback, using the
            // current path as it stands at that moment.
            changeBottonFileOperationConfirmShowState();
        }
    }

    /**
     * Shows the sort options as a full-width dialog at the bottom of the screen. index pre-marks
     * the option last chosen, and a pick closes the dialog, stores the new index and applies the
     * sort.
     */
    private void showFileSortWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_window_sort, null);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.rv_pop);

        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final PopupWindowFileSortAdapter adapter = new PopupWindowFileSortAdapter(getActivity(),index);
        listView.setAdapter(adapter);
        final Dialog dialog = new Dialog(getActivity(),
                R.style.ActionSheetDialogStyle);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);

        adapter.setOnItemClickListener(new PopupWindowFileSortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
                dialog.dismiss();
                index = position;
                adapter.setIsSelected(position);
                TypedArray mListTex = adapter.getListText();
                // The string resource id of the chosen entry's text is what categoryFileSort
                // switches on, so the ids there must match the adapter's text array.
                categoryFileSort(mListTex.getResourceId(position, 0));
            }
        });
        dialog.show();
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }
    }

    /**
     * Alpha
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * An id that matches no case keeps the current sort method. The list shown, either the volumes
     * or the files depending on FileStorageFileListAdapter.sDataType, is sorted in place and
     * redrawn without reloading.
     */
    private void categoryFileSort(int resId){
        List<FileInfo> fileInfos = new ArrayList<>();
        switch (resId) {
            case R.string.sort_size:
                mCurrentSortMethod = FileSortManager.SortMethod.size;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortBySize);
                break;
            case R.string.sort_time:
                mCurrentSortMethod = FileSortManager.SortMethod.date;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByLastMotifiedDate);
                break;
            case R.string.sort_name:
                mCurrentSortMethod = FileSortManager.SortMethod.name;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByName);
                break;
            case R.string.sort_type:
                mCurrentSortMethod = FileSortManager.SortMethod.type;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByFileType);
                break;
            default:
        }
        mFileSortManager.setSortMethod(mCurrentSortMethod);
        if (FileStorageFileListAdapter.sDataType == FileStorageFileListAdapter.sDataTypeFromSDCardDirectory) {
            Collections.sort(mStorageFileListAdapter.getSDCardFileInfos(), mFileSortManager.getComparator());
        } else {
            Collections.sort(mStorageFileListAdapter.getFileInfos(), mFileSortManager.getComparator());
        }
        mStorageFileListAdapter.notifyDataSetChanged();

    }
}
