/*
 * Drives the image category screen: a two-tab pager of images, a search result list, a selection
 * mode over either one, and file operations on the selection. Pager tabs are told to select, clear
 * or cancel through bus events routed by the current pager position. The search list's checked
 * state lives in the search adapter's position-to-boolean map, and getSelectedData reads that map
 * back into mSelectedFileInfos before delete, copy, move, share, encrypt and the more menu act.
 * Incoming bus events report selection counts from the tabs, ask for list reloads, and stream safe
 * box encryption progress and results. Typed search text is debounced, and a query result is shown
 * only if it still matches the latest text.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.CategoryChangeAction;
import com.ralsadex.filemanager.logic.model.events.ImageAllSelectedAction;
import com.ralsadex.filemanager.logic.model.events.ImageAlumSelectedAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileSearchAdapter;
import com.ralsadex.filemanager.ui.adapter.ImagesSectionsPagerAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImageViewDelegate;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Presenter side of an MVP pair: all view work goes through mViewDelegate, an instance of the
 * class returned by getDelegateClass.
 */
public class FileCategoryImageViewActivity extends ActivityPresenter<FileCategoryImageViewDelegate> {

    /**
     * Set to the running activity in onCreate and reset to null in onDestroy, so code reading it
     * sees null once this screen is destroyed.
     */
    public static FileCategoryImageViewActivity instance = null;
    private ImagesSectionsPagerAdapter mImagesSectionPagerAdapter; //PagerAdapter.
    private Observable<CategoryChangeAction> mEventObservable;

    private FileOperationModel mFileOperationModel;
    private FileCategoryViewModelImpl mCategoryViewModel;

    private BackpressedUtil mBackpressedUtil;

    /**
     * Mirrors the last show-view flag sent by the tabs; while true, back press cancels tab
     * selection instead of leaving search or the screen.
     */
    private boolean isSelectedShow = false;
    /**
     * Files the next operation works on. getSelectedData rebuilds it from the search adapter's
     * checked map, the safe box error branch removes failed files from it, and
     * cancelFileSelectSearch clears it; quitSelectStatus leaves it as it is, so later encryption
     * events can still use it.
     */
    private ArrayList<FileInfo> mSelectedFileInfos = new ArrayList<>();
    /**
     * Checked count in the search list, kept in step by click, long click and the select-all
     * helpers rather than by counting the map.
     */
    private int selectedNum = 0;

    private FileSearchAdapter mAdapter;

    private EditText mSearchEditText;
    /**
     * Text of the most recent query; results that carry a different search text are dropped in
     * onNext.
     */
    private String mSearchText;
    private Observable<SafeBoxEvent> mSafeBoxObservable;

    @Override
    protected Class<FileCategoryImageViewDelegate> getDelegateClass() {
        return FileCategoryImageViewDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackpressedUtil = new BackpressedUtil();
        // Paired with unsubscribeStorageMessage in onDestroy.
        mBackpressedUtil.subscribeStorageMessage(this);
        instance = this;

        /**
         * receive the event:selected or unselected
         */
        mEventObservable = RxBusHelper.get().register("action_category_data_change", CategoryChangeAction.class);
        // One bus tag carries three kinds of CategoryChangeAction, told apart by action type; they
        // are handled on the main thread because every branch touches views.
        mEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CategoryChangeAction>() {
                    @Override
                    public void call(CategoryChangeAction categoryChangeAction) {
                        switch (categoryChangeAction.getActionType()) {
                            case "action_category_data_change":
                                // Count and all-selected state come from the tab fragments, so the
                                // header shows their selection, not the search list's.
                                mViewDelegate.onFileSelectedCountsChanged(categoryChangeAction.getSelectedNum());
                                mViewDelegate.isAllFileSelected(categoryChangeAction.isAllSelected());
                                break;
                            case "action_category_file_selected":
                                // Entering selection locks pager swiping so the selection stays in
                                // one tab, and marks it as a tab selection rather than a search
                                // one.
                                isSelectedShow = categoryChangeAction.isShowView();
                                mViewDelegate.setViewPagerCanScroll(!isSelectedShow);
                                mViewDelegate.changeEnterSelectStatus(isSelectedShow);
                                mViewDelegate.setSelectedSearch(false);
                                break;
                            case "action_category_search_data_change":
                                // Empty text re-runs the category query, refilling the search
                                // adapter with whatever the model returns for no filter.
                                queryCategoryInfos("");
                                break;
                        }
                    }
                });

        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        // Observed on the main thread because the handler updates the adapter, toasts and the
        // progress display.
        mSafeBoxObservable
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .onBackpressureLatest()
                .subscribe(mSafeBoxOperationEvent);
    }

    /**
     * Only encrypt events are acted on, and a null event just hides progress. On error the failed
     * file is dropped from mSelectedFileInfos, so a later success or complete removes only the
     * remaining files from the list; e.g. three selected, one fails, two rows are removed.
     */
    private Action1<SafeBoxEvent> mSafeBoxOperationEvent = new Action1<SafeBoxEvent>() {
        @Override
        public void call(SafeBoxEvent safeBoxEvent) {
            if (safeBoxEvent == null) {
                hideProgress();
                return;
            }

            if ("encrypt".equals(safeBoxEvent.getmOperationType())) {
                if ("success".equals(safeBoxEvent.getmActionType())) {
                    if (mSelectedFileInfos.size() > 0) {
                        // The toast is skipped when no file is left in the selection, e.g. when
                        // every file reported an error.
                        mViewDelegate.showToast(getString(R.string.safebox_operation_encrypt_successfully));
                    }
                    // Removes the moved files from the search list first, then cancels tab
                    // selection and hides progress.
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                } else if ("error".equals(safeBoxEvent.getmActionType())) {
                    SafeBoxFile safeBoxFile = safeBoxEvent.getmFile();
                    if (safeBoxFile != null) {
                        // The safe box id is turned back into a path to find which selected file
                        // failed.
                        String filePath = FileIdHelper.parseId(safeBoxFile.getSafeFileId());
                        final FileInfo info = parseToFileInfo(filePath);
                        if (info != null) {
                            mSelectedFileInfos.remove(info);
                            mViewDelegate.showToast(info.getName() + " "
                                    + getString(R.string.safebox_operation_encrypt_failed));
                        }
                    }
                } else if ("progress".equals(safeBoxEvent.getmActionType())) {
                    setCustomProgress(safeBoxEvent.getmPercent());
                } else if ("complete".equals(safeBoxEvent.getmActionType())) {
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBackpressedUtil.unsubscribeStorageMessage();
        // Each bus subject is unregistered under the tag it was registered with, ending both
        // subscriptions made in onCreate.
        RxBusHelper.get().unregister("action_category_data_change", mEventObservable);
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
        instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to SafManager first and then passed on to the superclass.
        SafManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        super.initData();
        mFileOperationModel = new FileOperationModelImpl();
        mCategoryViewModel = new FileCategoryViewModelImpl();
        mViewDelegate.setHeader(getResources().getString(R.string.category_image));
        // initView installs mImagesSectionPagerAdapter, so this method must run before it.
        mImagesSectionPagerAdapter = new ImagesSectionsPagerAdapter(getSupportFragmentManager(), this);
    }

    @Override
    protected void initView() {
        super.initView();
        mViewDelegate.setViewPagerAdapter(mImagesSectionPagerAdapter);
        mViewDelegate.setupWithViewPager();
        mViewDelegate.setCategory(R.string.category_image);

        // setAdapter creates mAdapter, into which every search result is written.
        setAdapter();
        mSearchEditText = mViewDelegate.getSearchEditText();
        initEditText();
    }

    private void initEditText() {
        // Single-line text with a search IME action, so the keyboard's action key raises
        // IME_ACTION_SEARCH, which the listener below handles.
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchEditText.setSingleLine(true);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String mInputText = mSearchEditText.getText().toString();
                    // Empty input toasts instead of searching; non-empty input closes the keyboard
                    // and queries at once, without the watcher's delay.
                    if (!StringUtils.isEmpty(mInputText)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        searchFile(mInputText);
                    } else {
                        ToastUtils.showLong(R.string.please_input_search_text);
                    }
                }
                // Returning false lets the editor's default handling run after this.
                return false;
            }
        });

        // Typing also searches, but through the delayed watcher.
        mSearchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    private void searchFile(String fileName) {
        // Marks the search as user-started, so an empty result shows the no-result tip instead of
        // the no-images tip.
        mViewDelegate.setSearchFirst(true);
        initCategoryInfo(fileName);
    }

    /**
     * Same path as searchFile; called by the watcher's handler once typing pauses.
     */
    private void performFileFiltering(CharSequence fileName) {
        mViewDelegate.setSearchFirst(true);
        initCategoryInfo(fileName);
    }

    private void initCategoryInfo(CharSequence fileName) {
        queryCategoryInfos(fileName.toString());
    }

    /**
     * Stores fileName as the latest text before starting the load, so onNext can tell a current
     * result from an older one that arrives later.
     */
    private void queryCategoryInfos(final String fileName) {
        mSearchText = fileName;
        mCategoryViewModel.getFileSearchFiles(new OnModelLoadListener<FileCategoryDetailHelper.CategorySearchResult>() {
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
            public void onNext(FileCategoryDetailHelper.CategorySearchResult data) {
                // Stale result check: typing ca then cat starts two loads; if the ca result
                // arrives after mSearchText became cat, it is ignored.
                if(mSearchText.equals(data.mSearchText)) {
                    // A non-empty result hides the tip and replaces the adapter rows; an empty one
                    // clears the rows and picks a tip by whether a user search started it.
                    if (data != null && data.mFileInfos != null && data.mFileInfos.size() > 0) {
                        mViewDelegate.setNoFileSearchTIpsGone();
                        mAdapter.setSearchText(fileName.toString());
                        mAdapter.clear();
                        mAdapter.setData(data.mFileInfos);
                    } else {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        if (!mViewDelegate.isSearchFirst()) {
                            mViewDelegate.setNoFileSearchTips(R.string.no_images);
                        } else {
                            mViewDelegate.setNoFileSearchTips(R.string.no_file_search_result);
                        }
                    }
                }
            }
        }, R.string.category_image, fileName);
    }

    private void setAdapter() {
        mAdapter = new FileSearchAdapter(this, R.string.category_image);
        mViewDelegate.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new FileSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode a tap opens the file; inside it, the tap toggles that
                // row's checkbox.
                if (!mAdapter.isCheck()) {
                    CategoryFileInfo categoryFileInfo = mAdapter.getItem(position);
                    mFileOperationModel.clickFile(categoryFileInfo, FileCategoryImageViewActivity.this, null);
                	mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOpenFile);
                } else {
                    // The checkbox in the tapped row view is toggled directly; the map entry below
                    // records the state for rebinding and for getSelectedData.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    if (cb.isChecked()) {
                        selectedNum++;
                    } else {
                        selectedNum--;
                    }

                    mAdapter.isSelected.put(position, cb.isChecked());
                    // All-selected is recomputed over keys 0 to size-1; with three rows of which
                    // two are checked, it ends false.
                    boolean isChildAllSeleted = true;
                    for (int i = 0; i < mAdapter.isSelected.size(); i++) {
                        if (!mAdapter.isSelected.get(i)) {
                            isChildAllSeleted = false;
                        }
                    }
                    // Refreshes mSelectedFileInfos from the map and greys encrypt and share when
                    // the new selection does not allow them.
                    updateEncryptAndShareStatus();
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.isAllFileSelected(isChildAllSeleted);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileOne);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                boolean isCheck = mAdapter.isCheck();
                // A long press acts only when not already selecting: it enters search selection
                // with the pressed row as the single checked item.
                if (!isCheck) {
                    mViewDelegate.setSelectedSearch(true);
                    mAdapter.setCheck(true);
                    mAdapter.getIsSelected().put(position, true);
                    selectedNum = 1;
                    // In a one-row list, that single check already covers every row.
                    if (mAdapter.getData().size() == selectedNum) {
                        mViewDelegate.isAllFileSelected(true);
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.changeEnterSelectStatus(true);
                    mViewDelegate.selectMenuAnimStart();
                    updateEncryptAndShareStatus();
                    mAdapter.notifyDataSetChanged();
                    KeyboardUtils.closeKeyBoard(mSearchEditText);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerLongItemSelected);
                }
            }
        });
    }
    
    @Override
    protected void bindEvenListener() {
        mViewDelegate.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts on the search adapter's checked rows, read fresh here. On success
                // the deleted rows are removed and search selection ends; of the two trailing
                // click listeners, the first does nothing and the second also ends search
                // selection.
                getSelectedData();
                DeleteManager mDeleteManager = new DeleteManager();
                mDeleteManager.deleteFiles(mSelectedFileInfos, new OnModelLoadListener() {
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
                    public void onNext(Object data) {
                        mAdapter.removeSelectedItem(mSelectedFileInfos);
                        cancelFileSelectSearch();
                        mViewDelegate.hideProgress();
                    }
                }, FileCategoryImageViewActivity.this, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFileSelectSearch();
                    }
                });
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDelete);
            }
        });

        mViewDelegate.setMoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means move and false means copy; both go through prepareCopyOrMoveFiles.
                prepareCopyOrMoveFiles(true);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMove);
            }
        });

        mViewDelegate.setCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCopyOrMoveFiles(false);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuCopy);
            }
        });

        mViewDelegate.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewDelegate.showPoupWindow(v);
                // The popup opens first, then the selection is read; more than one checked file
                // greys rename and detail, which act on the first entry of the list read here.
                prepareProcessMoreClicked();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMore);
            }
        });

        mViewDelegate.setRenameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mSelectedFileInfos as last filled, normally by the more button; only its
                // first file is renamed, and both dialog listeners end search selection.
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else {
                    final FileInfo mSelectedFile = mSelectedFileInfos.get(0);
                    RenameManager mRenameManager = new RenameManager();
                    mRenameManager.renameFile(mSelectedFile, FileCategoryImageViewActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelFileSelectSearch();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelFileSelectSearch();
                        }
                    });
                    if (mViewDelegate.getPopWindowForMore() != null) {
                        mViewDelegate.getPopWindowForMore().dismiss();
                    }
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
                    if (mViewDelegate.getPopWindowForMore() != null) {
                        mViewDelegate.getPopWindowForMore().dismiss();
                    }
	                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuDetail);
                }
            }
        });

        mViewDelegate.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectedData();
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else if (FileUtil.canShare(mSelectedFileInfos)) {
                    // When canShare returns false, this listener does nothing further.
                    shareFile();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuShare);
                }
            }
        });

        mViewDelegate.setEncryptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectedData();
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                } else if (FileUtil.canEncrypt(mSelectedFileInfos)) {
                    // When canEncrypt returns false, this listener does nothing further.
                    doEncrypt();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuEncrypt);
                }
            }
        });

        mViewDelegate.setViewPagerListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            	// Runs on every scroll callback, so one swipe sends the tab event many times;
            	// position 0 sends mTrackerImagesAllTab, any other position mTrackerImagesAlumTab.
            	if (position == 0){
            		mViewDelegate.getTracker().send(AnalyticsParams.mTrackerImagesAllTab);
            	}else {
            		mViewDelegate.getTracker().send(AnalyticsParams.mTrackerImagesAlumTab);
            	}
                // Keeps the delegate's index in step with the page's entry in sortIndex.
                mViewDelegate.index = mViewDelegate.sortIndex.get(position);
            }

            @Override
            public void onPageSelected(int position) {
                mViewDelegate.showTabLayout();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mViewDelegate.setFileSelectCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends whichever selection is active: the search list's or the current
                // tab's.
                if (mViewDelegate.isSelectedSearch()) {
                    cancelFileSelectSearch();
                } else {
                    cancelFileSelect();
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedStatusClose);
            }
        });

        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewDelegate.isSelectedSearch()) {
                    // In search mode the helper methods flip mTvSelectAllFiles themselves; in tab
                    // mode it is flipped here and the tab does the selecting.
                    if (mViewDelegate.mTvSelectAllFiles.isSelected()) {
                        removeAllSelectFilesSearch();
                    } else {
                        selectAllFilesSearch();
                    }
                } else {
                    if (mViewDelegate.mTvSelectAllFiles.isSelected()) {
                        mViewDelegate.mTvSelectAllFiles.setSelected(false);
                        removeAllSelectFiles();
                    } else {
                        mViewDelegate.mTvSelectAllFiles.setSelected(true);
                        selectAllFiles();
                    }
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileAll);
            }
        });
    }

    /**
     * Returns the selected file whose path is filePath, or null for an empty path or no match. A
     * shorter selected path that is a prefix of filePath does not match.
     */
    private FileInfo parseToFileInfo(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            for (FileInfo info : mSelectedFileInfos) {
                if (filePath.equals(info.getPath())) {
                    return info;
                }
            }
        }
        return null;
    }

    private void doEncrypt() {
        // The encrypt call gets its own list, so later clearing or changing mSelectedFileInfos
        // does not alter the files being encrypted.
        ArrayList<FileInfo> childFileList = new ArrayList<>();
        childFileList.addAll(mSelectedFileInfos);
        mFileOperationModel.addToSafeBox(childFileList
                , new SafeBoxOperationAddCallBack(childFileList, new OnModelLoadListener() {
            @Override
            public void onStart() {
                // Selection mode ends as soon as encryption starts; mSelectedFileInfos is kept for
                // the safe box event handler.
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
        }, getActivity(), 6));
        if (mViewDelegate.getPopWindowForMore() != null) {
            mViewDelegate.getPopWindowForMore().dismiss();
        }
    }

    /**
     * Ends tab selection by posting a cancel action to the tab at the current pager position: 0
     * goes to the images topic, any other position to the alum topic.
     */
    private void cancelFileSelect() {
        final int index = mViewDelegate.getViewPagePosition();
        // Recomputes encrypt and share grey states from the search map before the tab is told to
        // cancel.
        updateEncryptAndShareStatus();
        if (index == 0) {
            ImageAllSelectedAction mShowSelectedViewAction = new ImageAllSelectedAction("action_category_images_operation");
            mShowSelectedViewAction.setActionType("action_category_cancel_operation");
            RxBusHelper.get().post("action_category_images_operation", mShowSelectedViewAction);
        } else {
            ImageAlumSelectedAction mShowSelectedViewAction = new ImageAlumSelectedAction("action_category_alum_operation");
            mShowSelectedViewAction.setActionType("action_category_cancel_operation");
            RxBusHelper.get().post("action_category_alum_operation", mShowSelectedViewAction);
        }
    }

    private void shareFile() {
        // Only the first selected file is shared.
        FileUtil.shareFile(mSelectedFileInfos.get(0), getActivity());
        if (mViewDelegate.getPopWindowForMore() != null) {
            mViewDelegate.getPopWindowForMore().dismiss();
        }
        cancelFileSelectSearch();
    }

    /**
     * Asks the current tab to clear its selection, routed by pager position the same way as
     * cancelFileSelect.
     */
    private void removeAllSelectFiles() {
        final int index = mViewDelegate.getViewPagePosition();
        if (index == 0) {
            ImageAllSelectedAction mShowSelectedViewAction = new ImageAllSelectedAction("action_category_images_operation");
            mShowSelectedViewAction.setActionType("action_category_remove_operation");
            RxBusHelper.get().post("action_category_images_operation", mShowSelectedViewAction);
        } else {
            ImageAlumSelectedAction mShowSelectedViewAction = new ImageAlumSelectedAction("action_category_alum_operation");
            mShowSelectedViewAction.setActionType("action_category_remove_operation");
            RxBusHelper.get().post("action_category_alum_operation", mShowSelectedViewAction);
        }
    }

    /**
     * Asks the current tab to select all of its files, using the same position-based routing.
     */
    private void selectAllFiles() {
        final int index = mViewDelegate.getViewPagePosition();
        if (index == 0) {
            ImageAllSelectedAction mShowSelectedViewAction = new ImageAllSelectedAction("action_category_images_operation");
            mShowSelectedViewAction.setActionType("action_category_add_operation");
            RxBusHelper.get().post("action_category_images_operation", mShowSelectedViewAction);
        } else {
            ImageAlumSelectedAction mShowSelectedViewAction = new ImageAlumSelectedAction("action_category_alum_operation");
            mShowSelectedViewAction.setActionType("action_category_add_operation");
            RxBusHelper.get().post("action_category_alum_operation", mShowSelectedViewAction);
        }
    }

    /**
     * Rebuilds mSelectedFileInfos from the search adapter's checked map and returns the count.
     * Keys at or beyond the data size are skipped, so an entry left over after the list shrank,
     * e.g. key 5 with three rows, is ignored. The list follows the map's iteration order, which
     * decides which file rename, detail and share treat as first.
     */
    private int getSelectedData() {
        mSelectedFileInfos.clear();
        List<CategoryFileInfo> mData = mAdapter.getData();
        Map<Integer, Boolean> map = mAdapter.getIsSelected();
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (entry.getValue() && entry.getKey() < mData.size()) {
                mSelectedFileInfos.add(mData.get(entry.getKey()));
            }
        }
        return mSelectedFileInfos.size();
    }

    private void startLookDeatil() {
        // Detail is shown for the first selected file only, then search selection ends.
        FileCategoryDetailHelper.getStorageDetailInfo(mSelectedFileInfos.get(0), FileCategoryImageViewActivity.this);
        cancelFileSelectSearch();
    }

    private void prepareProcessMoreClicked() {
        int mSelectNum = getSelectedData();
        if (mSelectNum > 1) {
            mViewDelegate.setRenameAndDetailGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setRenameAndDetailGreyStatus(View.GONE);
        }
    }

    private void updateEncryptAndShareStatus() {
        getSelectedData();
        // Grey overlays are shown (VISIBLE) when an action is not allowed and hidden (GONE) when
        // it is.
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
     * With at least one file selected, posts the operation for the storage page, starts the main
     * activity and leaves selection mode; with none, only a toast is shown.
     */
    private void prepareCopyOrMoveFiles(boolean isMove) {
        int mSelectNum = getSelectedData();
        if (mSelectNum == 0) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
        } else {
            if (mViewDelegate.getPopWindowForMore() != null) {
                mViewDelegate.getPopWindowForMore().dismiss();
            }
            notifyStorageOperation(isMove);
            BackpressedUtil.startMainActivity();
            quitSelectStatus();
        }
    }

    private void quitSelectStatus() {
        mViewDelegate.changeEnterSelectStatus(false);
        mViewDelegate.selectMenuAnimEnd();
        mAdapter.setCheck(false);
        // Resets the checked flags for the current item count; mSelectedFileInfos is not cleared
        // here.
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
    }

    private void notifyStorageOperation(boolean isMove) {
        StoragePageAndOtherPageFileOperationAction mNotifyStorageAction =
                new StoragePageAndOtherPageFileOperationAction("action_other_page_notify_storage_operation");
        mNotifyStorageAction.setMove(isMove);
        mNotifyStorageAction.setmOperationList(mSelectedFileInfos);
        RxBusHelper.get().post("action_other_page_notify_storage_operation", mNotifyStorageAction);
    }

    /**
     * Unlike quitSelectStatus, this also clears mSelectedFileInfos, so no later event acts on the
     * old selection.
     */
    private void cancelFileSelectSearch() {
        mViewDelegate.changeEnterSelectStatus(false);
        mViewDelegate.selectMenuAnimEnd();
        mAdapter.setCheck(false);
        mSelectedFileInfos.clear();
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks rows 0 to itemCount-1 and sets the count to zero; updateEncryptAndShareStatus then
     * rebuilds mSelectedFileInfos from the map, leaving it empty.
     */
    private void removeAllSelectFilesSearch() {
        selectedNum = 0;
        mSelectedFileInfos.clear();
        mViewDelegate.mTvSelectAllFiles.setSelected(false);
        Map<Integer, Boolean> map = mAdapter.getIsSelected();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            map.put(i, false);
        }

        updateEncryptAndShareStatus();
        mViewDelegate.onFileSelectedCountsChanged(selectedNum);
        mAdapter.notifyDataSetChanged();
    }

    private void selectAllFilesSearch() {
        // The count is set to the row count, and the map is filled to match before
        // updateEncryptAndShareStatus rebuilds mSelectedFileInfos with every row.
        selectedNum = mAdapter.getItemCount();
        mSelectedFileInfos.clear();
        mViewDelegate.mTvSelectAllFiles.setSelected(true);
        Map<Integer, Boolean> map = mAdapter.getIsSelected();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            map.put(i, true);
        }

        updateEncryptAndShareStatus();
        mViewDelegate.onFileSelectedCountsChanged(selectedNum);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: tab selection first, then search, then the screen
        // itself.
        if (isSelectedShow) {
            cancelFileSelect();
        } else if (mViewDelegate.isSearch()) {
            cancelSearchStatus();
            mViewDelegate.setEndAnimation();
        } else {
            BackpressedUtil.finishActivity(this);
            super.onBackPressed();
        }
    }

    public void cancelSearchStatus() {
        // Clearing the text also fires the watcher, which runs a filter with empty text after the
        // delay.
        mSearchEditText.setText("");
        mViewDelegate.cancelSearchMenu();
    }


    private final class SearchTextWatcher implements TextWatcher {
        /**
         * Message code used both to post and to remove pending filter requests.
         */
        private int MSG_TEXT_CHANGE = 1012;
        // Ensure UI operation is executed in main thread.
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler was built with the no-argument constructor, so it runs on the looper
                // of the thread that created the watcher, the one running initEditText.
                if (msg.what == MSG_TEXT_CHANGE) {
                    performFileFiltering((CharSequence) msg.obj);
                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(TextUtils.isEmpty(charSequence)) {
                mViewDelegate.hideSearchDelete();
            } else {
                mViewDelegate.showSearchDelete();
            }
            Message msg = Message.obtain();
            msg.what = MSG_TEXT_CHANGE;
            msg.obj = charSequence;
            // Any pending request is dropped before the new one is posted 500 ms later, so typing
            // c, ca, cat with short gaps runs a single filter for cat.
            mHandler.removeMessages(MSG_TEXT_CHANGE);
            mHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; the onPause call below keeps it paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
