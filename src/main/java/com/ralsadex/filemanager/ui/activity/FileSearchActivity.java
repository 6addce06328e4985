/*
 * Searches storage for files whose names match what the user types and lists the results in an
 * adapter. A search runs either on the keyboard's search action or 500 ms after the user stops
 * typing, and results are sorted by date. Tapping a row opens it through the file operation model.
 * Long-pressing starts a selection mode, where the adapter's position-to-boolean map records which
 * rows are checked; getSelectedData turns that map into mSelectedFileInfos before delete, share,
 * encrypt, copy or move runs. Rename and detail read the list filled when the More popup opened.
 * Encryption results come back through the "safe_box_action" bus subscription made in onCreate and
 * released in onDestroy.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralsadex.filemanager.data.bizz.FileSortManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.AllFileSearchAadpter;
import com.ralsadex.filemanager.ui.delegate.FileSearchDelegate;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileSearchActivity extends ActivityPresenter<FileSearchDelegate> {
    private EditText mEditText;
    private BackpressedUtil mBackpressedUtil;
    /**
     * Category code read from the launching intent in initView and passed both to the delegate and
     * to the adapter constructor.
     */
    private int category;
    private FileOperationModel mFileOperationModel;
    private FileSortManager mFileSortManager;

    private AllFileSearchAadpter mAdapter;
    /**
     * Number shown in the selection bar. Toggles raise or lower it, a long press sets it to 1,
     * select-all sets it to the item count and clearing sets it to 0; it is never recounted from
     * the adapter map.
     */
    private int selectedNum = 0;
    /**
     * Files chosen in selection mode. getSelectedData rebuilds it from the adapter map,
     * cancelFileSelect empties it, and safe-box error events remove entries that failed to
     * encrypt.
     */
    private ArrayList<FileInfo> mSelectedFileInfos = new ArrayList<>();
    private Observable<SafeBoxEvent> mSafeBoxObservable;
    /**
     * Text of the latest query, compared against each result's search text so that replies to
     * older queries are ignored.
     */
    private String mSearchText = "";
    /**
     * Replaced on every query; only the newest one's result can match mSearchText.
     */
    private FileCategoryViewModelImpl mCategoryViewModel;

    @Override
    protected Class<FileSearchDelegate> getDelegateClass() {
        return FileSearchDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackpressedUtil = new BackpressedUtil();
        mBackpressedUtil.subscribeStorageMessage(this);
        // The same observable must be passed back to unregister under the same key in onDestroy,
        // or the subscription outlives the activity.
        mSafeBoxObservable = RxBusHelper.get().register(
                "safe_box_action", SafeBoxEvent.class);
        // Delivered on the main thread because the handler updates views and the adapter. The bus
        // buffers what observeOn has not asked for, so a burst is delivered whole (each error event
        // must arrive) and does not overflow.
        mSafeBoxObservable.observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer().onBackpressureLatest()
                .subscribe(mSafeBoxOperationEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBackpressedUtil.unsubscribeStorageMessage();
        // Releases the bus registration made in onCreate with the identical key and observable.
        RxBusHelper.get().unregister("safe_box_action",
                mSafeBoxObservable);
    }

    @Override
    protected void initView() {
        super.initView();
        // The launching intent must carry an extras bundle; getInt returns 0 when the "category"
        // key is absent.
        category = getIntent().getExtras().getInt("category");
        mViewDelegate.setCategory(category);
        // The adapter is built after category is read because its constructor takes it, and before
        // initEditText so that text callbacks find it ready.
        setAdapter();
        mEditText = mViewDelegate.getSearchEditText();
        initEditText();
        mViewDelegate.setStartAnimation();

    }

    @Override
    protected void initData() {
        super.initData();
        // The operation model handles row clicks and encryption; the sort manager is shared by
        // sortFile and reNameSetLocation.
        mFileOperationModel = new FileOperationModelImpl();
        mFileSortManager = new FileSortManager();
    }

    private void initEditText() {
        // The search action, text input type and single line make the keyboard show a search key
        // and keep Enter from adding a new line.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setSingleLine(true);
        mEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only the search action starts a query; empty text shows a toast instead.
                        // Returning false lets the editor's default handling go on.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String mInputText = mEditText.getText().toString();
                            if (!StringUtils.isEmpty(mInputText)) {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(
                                                getCurrentFocus()
                                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                // Hides the keyboard before the query starts; the pending
                                // debounced message from typing may still fire with the same text.
                                searchFile(mInputText);
                            } else
                                ToastUtils.showLong(R.string.please_input_search_text);
                        }
                        return false;
                    }
                });
        mEditText.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Explicit search from the keyboard action; it follows the same path as the debounced typing
     * search below.
     */
    private void searchFile(String fileName) {
        initCategoryInfo(fileName);
    }

    /**
     * Called from the SearchTextWatcher handler once the user has paused typing.
     */
    private void performFileFiltering(CharSequence fileName) {
        initCategoryInfo(fileName);
    }

    private void initCategoryInfo(CharSequence fileName) {
        queryCategoryInfos(fileName.toString());
    }

    /**
     * Records the query as the latest, then starts a storage search on a new view model with an
     * empty first string and the query. Results reach onNext, which shows or drops them.
     */
    private void
            queryCategoryInfos(final String fileName) {
        mSearchText = fileName;
        mCategoryViewModel = new FileCategoryViewModelImpl();
        mCategoryViewModel
                .getStorageFileSearchFiles(
                        new OnModelLoadListener<FileCategoryDetailHelper.AllSearchResult>() {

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
                            public void onNext(
                                    FileCategoryDetailHelper.AllSearchResult data) {
                                // Results from earlier queries can arrive after a newer one has
                                // started, so only a result whose search text equals the latest
                                // mSearchText is shown. Older results are dropped silently; a
                                // null result shows the no-result tip.
                                if (data == null || mSearchText.equals(data.mSearchText)) {
                                    // A null, missing or empty list clears the adapter and shows
                                    // the no-result tip.
                                    if (data == null || data.mFileInfos== null || data.mFileInfos.size() == 0) {
                                       
                                        mAdapter.clear();
                                        mAdapter.notifyDataSetChanged();
                                        mViewDelegate.setNoFileSearchTips();
                                    } else {
                                    // Sorts the list in place by date; this also leaves the shared
                                    // sort manager set to date for later rename repositioning.
                                    sortFile(data.mFileInfos);
                                    mViewDelegate.setNoFileSearchTIpsGone();
                                    mAdapter.setSearchText(fileName
                                            .toString());
                                    // Old rows are cleared before the new list is set, so results
                                    // never mix across queries.
                                    mAdapter.clear();
                                    mAdapter.setData(data.mFileInfos);
                                    }
                                }

                            }
                        }, "", fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to SafManager first, then to the default handling.
        SafManager.getInstance().onActivityResult(this, requestCode,
                resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the keyboard and finishes the search page.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.closeKeyBoard(mEditText);
        BackpressedUtil.finishActivity(this);
        super.onBackPressed();
    }

    private void setAdapter() {
        // A new adapter each time setAdapter runs; click and long-click behaviour is attached
        // right after.
        mAdapter = new AllFileSearchAadpter(this, category);
        mViewDelegate.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AllFileSearchAadpter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Outside selection mode a tap opens the file. If the model then delivers a list,
                // that list replaces the adapter content; a null or empty list clears it and shows
                // the no-file tip.
                if (!mAdapter.isCheck()) {
                    FileInfo fileInfo = mAdapter.getItem(position);
                    mFileOperationModel.clickFile(fileInfo,
                            FileSearchActivity.this,
                            new OnModelLoadListener<ArrayList<FileInfo>>() {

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
                                public void onNext(
                                        ArrayList<FileInfo> fileInfos) {
                                    if (fileInfos== null || fileInfos.size() == 0) {
                                        mAdapter.clear();
                                        mViewDelegate.setNoFileTips();
                                    } else {

                                        mViewDelegate
                                                .setNoFileSearchTIpsGone();
                                        mAdapter.setData(fileInfos);
                                    }
                                }
                            });

                    mViewDelegate.getTracker().send(
                            AnalyticsParams.mTrackerOpenFile);
                } else {
                    // In selection mode a tap toggles the row's checkbox and moves the counter by
                    // one in the matching direction.
                    CheckBox cb = (CheckBox) view
                            .findViewById(R.id.iv_file_select);
                    cb.toggle();
                    if (cb.isChecked()) {
                        selectedNum++;
                    } else {
                        selectedNum--;
                    }
                    mAdapter.isSelected.put(position, cb.isChecked());
                    // Stays true only if every index from 0 to the map size minus one is true. For
                    // example, three rows with row 1 unchecked give false, so the select-all state
                    // is cleared.
                    boolean isChildAllSeleted = true;
                    for (int i = 0; i < mAdapter.isSelected.size(); i++) {
                        if (!mAdapter.isSelected.get(i)) {
                            isChildAllSeleted = false;
                        }
                    }

                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    // Recomputes mSelectedFileInfos and greys encrypt or share when the new
                    // selection doesn't allow them.
                    updateEncryptAndShareStatus();
                    mViewDelegate.isAllFileSelected(isChildAllSeleted);
                    mViewDelegate.getTracker().send(
                            AnalyticsParams.mTrackerSelectedFileOne);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                boolean isCheck = mAdapter.isCheck();
                // A long press does something only when selection mode is off. It turns the mode
                // on with just the pressed row marked and the count reset to 1.
                if (!isCheck) {
                    mAdapter.setCheck(true);
                    mAdapter.getIsSelected().put(position, true);
                    selectedNum = 1;
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.changeEnterSelectStatus(true);
                    updateEncryptAndShareStatus();
                    mAdapter.notifyDataSetChanged();

                    mViewDelegate.getTracker().send(
                            AnalyticsParams.mTrackerLongItemSelected);
                    // The keyboard is closed so it doesn't cover the selection bar.
                    KeyboardUtils.closeKeyBoard(mEditText);

                }
            }
        });
    }

    /**
     * Clears the list, then walks the map and adds the data item at every key that is true and
     * lower than the data size. Keys past the end, left over after rows are removed, are skipped.
     * For example, the map {0:true, 1:false, 2:true} over two items adds only item 0 and returns
     * 1.
     */
    private int getSelectedData() {
        mSelectedFileInfos.clear();
        List<FileInfo> mData = mAdapter.getData();
        Map<Integer, Boolean> map = mAdapter.getIsSelected();
        for (Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<Integer, Boolean> item = it.next();
            if (item.getValue() && item.getKey() < mData.size()) {
                mSelectedFileInfos.add(mData.get(item.getKey()));
            }
        }
        return mSelectedFileInfos.size();
    }

    @Override
    protected void bindEvenListener() {
        mViewDelegate.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from the map before deleting, since the list may be
                // stale.
                getSelectedData();
                DeleteManager mDeleteManager = new DeleteManager();
                mDeleteManager.deleteFiles(mSelectedFileInfos,
                        new OnModelLoadListener() {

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
                                // Rows are removed before cancelFileSelect, because that call
                                // empties mSelectedFileInfos, which removeSelectedItem needs.
                                mAdapter.removeSelectedItem(mSelectedFileInfos);
                                cancelFileSelect();
                                mViewDelegate.hideProgress();
                            }
                        }, FileSearchActivity.this, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }

                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelFileSelect();
                            }
                        });

                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuDelete);
            }
        });

        mViewDelegate.setCopyClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copy and move share one path and differ only in the isMove flag passed on.
                prepareCopyOrMoveFiles(false);
                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuCopy);
            }

        });
        mViewDelegate.setMoveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareCopyOrMoveFiles(true);
                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuMove);
            }

        });

        mViewDelegate.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewDelegate.showPoupWindow(v);
                // Runs after the popup opens. It fills mSelectedFileInfos and greys rename and
                // detail unless exactly one file is selected.
                prepareProcessMoreClicked();

                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuMore);
            }

        });
        mViewDelegate.setRenameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list filled by prepareProcessMoreClicked when the More popup opened,
                // so rename depends on that call having run first.
                FileInfo mSelectedFile = mSelectedFileInfos.get(0);
                RenameManager rManager = new RenameManager();
                rManager.renameFile(mSelectedFile, FileSearchActivity.this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelFileSelect();
                            }

                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The list is repositioned before cancelFileSelect, because
                                // reNameSetLocation reads mSelectedFileInfos.get(0), which the
                                // cancel empties.
                                reNameSetLocation();
                                cancelFileSelect();
                            }
                        });
                mViewDelegate.dismissPoupWindow();
                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuRename);
            }

        });

        mViewDelegate.setDetailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like rename, the detail view uses the first file collected when the popup
                // opened.
                startLookDeatil();
                mViewDelegate.dismissPoupWindow();
                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerFileOPerationMenuDetail);
            }
        });

        mViewDelegate.setShareClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSelectedData();
                // An empty selection shows a toast. When FileUtil disallows sharing, nothing
                // happens, and the button was already greyed by updateEncryptAndShareStatus.
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils
                            .showShort(R.string.file_operation_please_select_file_first);
                } else if (FileUtil.canShare(mSelectedFileInfos)) {
                    shareFile();
                    mViewDelegate.getTracker().send(
                            AnalyticsParams.mTrackerFileOPerationMenuShare);
                }

            }
        });

        mViewDelegate.setEncryptClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSelectedData();
                // Same checks as share: a toast for no selection, and nothing happens when
                // FileUtil disallows encryption.
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils
                            .showShort(R.string.file_operation_please_select_file_first);
                } else if (FileUtil.canEncrypt(mSelectedFileInfos)) {
                    doEncrypt();
                    mViewDelegate.getTracker()
                            .send(AnalyticsParams.mTrackerFileOPerationMenuEncrypt);
                }

            }
        });

        mViewDelegate.setFileSelectCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelFileSelect();
                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerSelectedStatusClose);

            }
        });

        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The select-all control's own selected state decides whether this click selects
                // every row or clears them all.
                if (mViewDelegate.mTvSelectAllFiles.isSelected()) {
                    removeAllSelectFiles();
                } else {
                    selectAllFiles();
                }

                mViewDelegate.getTracker().send(
                        AnalyticsParams.mTrackerSelectedFileAll);

            }
        });
    }

    private void doEncrypt() {
        // A separate copy goes to the safe box. Error events later remove failed files from
        // mSelectedFileInfos, and that list is not the same object as this one.
        ArrayList<FileInfo> infos = new ArrayList<FileInfo>();
        infos.addAll(mSelectedFileInfos);
        mFileOperationModel.addToSafeBox(infos,
                new SafeBoxOperationAddCallBack(infos,
                        new OnModelLoadListener() {

                            @Override
                            public void onStart() {
                                // Leaves selection mode when encryption starts but keeps
                                // mSelectedFileInfos, so later bus events can remove the encrypted
                                // rows.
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
        mViewDelegate.dismissPoupWindow();
    }

    /**
     * Runs on the main thread for events on "safe_box_action". A null event only hides progress,
     * and events for operations other than "encrypt" are ignored. Success and complete both remove
     * the remaining selected rows and leave selection mode, but only success shows a toast.
     * Progress updates the percentage. An error drops the failed file from the selection so it
     * stays listed.
     */
    private Action1<SafeBoxEvent> mSafeBoxOperationEvent = new Action1<SafeBoxEvent>() {
        @Override
        public void call(SafeBoxEvent safeBoxEvent) {
            if (safeBoxEvent == null) {
                hideProgress();
            } else if ("encrypt".equals(safeBoxEvent
                    .getmOperationType())) {
                if ("success".equals(safeBoxEvent
                        .getmActionType())) {
                    // The toast appears only if some selected files are left after error events
                    // removed the failed ones.
                    if (mSelectedFileInfos.size() > 0) {
                        mViewDelegate
                                .showToast(getString(R.string.safebox_operation_encrypt_successfully));
                    }
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                } else if ("error".equals(safeBoxEvent
                        .getmActionType())) {
                    SafeBoxFile safeBoxFile = safeBoxEvent.getmFile();
                    if (safeBoxFile != null) {
                        // Turns the safe file id back into a path, then looks the path up in the
                        // current selection; a file that isn't found is not removed and gets no
                        // toast.
                        String filePath = FileIdHelper.parseId(safeBoxFile.getSafeFileId());
                        FileInfo fileInfo = parseToFileInfo(filePath);
                        if (fileInfo != null) {
                            mSelectedFileInfos.remove(fileInfo);
                            mViewDelegate.showToast(fileInfo.getName() + " "
                                    + getString(R.string.safebox_operation_encrypt_failed));
                        }
                    }

                } else if ("progress"
                        .equals(safeBoxEvent.getmActionType())) {
                    setCustomProgress(safeBoxEvent.getmPercent());
                } else if ("complete".equals(safeBoxEvent
                        .getmActionType())) {
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                }
            }
        }
    };
    private FileInfo parseToFileInfo(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (FileInfo fileInfo : mSelectedFileInfos) {
                // The selected file whose path is the parsed id's path. Returns null when nothing
                // matches or the path is empty.
                if (path.equals(fileInfo.getPath())) {
                    return fileInfo;
                }
            }
        }
        return null;
    }

    private void shareFile() {
        // Only the first selected file is shared, even when several are selected.
        FileUtil.shareFile(mSelectedFileInfos.get(0),getActivity());
        mViewDelegate.dismissPoupWindow();
        cancelFileSelect();
    }

    private void selectAllFiles() {
        // Marks each index from 0 to the item count minus one. mSelectedFileInfos is cleared here,
        // and updateEncryptAndShareStatus then rebuilds it from the filled map.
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

    private void removeAllSelectFiles() {
        // The reverse of selectAllFiles: every index is set false, and the rebuilt selection ends
        // up empty.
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

    private void prepareProcessMoreClicked() {
        int selectFileCount = getSelectedData();
        // Rename and detail need exactly one file. A count of 0 or 2 shows their grey overlay
        // (VISIBLE), while 1 hides it (GONE).
        if (selectFileCount != 1) {
            mViewDelegate.setRenameAndDetailGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setRenameAndDetailGreyStatus(View.GONE);
        }
    }

    private void updateEncryptAndShareStatus() {
        // Refreshes mSelectedFileInfos from the map before the two capability checks.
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

    private void prepareCopyOrMoveFiles(boolean isMove) {
        // With nothing selected, a toast is shown. Otherwise the copy or move request is posted
        // for the storage page, the main activity is started, and selection mode is left.
        final int mSelectNum = getSelectedData();
        if (mSelectNum == 0) {
            ToastUtils
                    .showShort(R.string.file_operation_please_select_file_first);
        } else {
            mViewDelegate.dismissPoupWindow();

            notifyStorageOperation(isMove);
            BackpressedUtil.startMainActivity();
            quitSelectStatus();
        }
    }

    private void notifyStorageOperation(boolean isMove) {
        // The action is built with the same string that is used as the bus key when it is posted.
        final StoragePageAndOtherPageFileOperationAction mNotifyStorageAction = new StoragePageAndOtherPageFileOperationAction(
                "action_other_page_notify_storage_operation");
        mNotifyStorageAction.setMove(isMove);
        mNotifyStorageAction.setmOperationList(mSelectedFileInfos);
        RxBusHelper.get().post(
                "action_other_page_notify_storage_operation",
                mNotifyStorageAction);
    }

    /**
     * Unlike cancelFileSelect, this keeps mSelectedFileInfos and the grey states; it only hides
     * selection mode and resets the check map for the current item count.
     */
    private void quitSelectStatus() {
        mViewDelegate.changeEnterSelectStatus(false);
        mAdapter.setCheck(false);
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
    }

    private void reNameSetLocation() {
        List<FileInfo> datas = mAdapter.getData();
        // Re-sorts the adapter data with the sort manager's current comparator, then finds the row
        // whose name matches the first selected file and scrolls to it.
        Collections.sort(mAdapter.getData(), mFileSortManager.getComparator());
        final int position = FileCategoryDetailHelper.getPostionByFileInfo(
                datas, mSelectedFileInfos.get(0).getName());
        mAdapter.notifyDataSetChanged();
        mViewDelegate.scroolRecyclerviewToPosition(position);
    }

    /**
     * Fully leaves selection mode: the list is emptied, so updateEncryptAndShareStatus reads an
     * empty selection, and the map is reset to the current item count.
     */
    private void cancelFileSelect() {
        mViewDelegate.changeEnterSelectStatus(false);
        mAdapter.setCheck(false);
        mSelectedFileInfos.clear();
        updateEncryptAndShareStatus();
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
    }

    private void startLookDeatil() {
        FileCategoryDetailHelper.getStorageDetailInfo(
                mSelectedFileInfos.get(0), this);
    }

    private void sortFile(ArrayList<FileInfo> data) {
        // Sets the shared sort manager to date before sorting, so later calls to getComparator
        // also sort by date.
        mFileSortManager.setSortMethod(FileSortManager.SortMethod.date);
        Collections.sort(data, mFileSortManager.getComparator());
    }

    /**
     * Debounces typing. Each change cancels the pending search message and posts a new one delayed
     * by 500 ms. Typing "a", "ab" and "abc" less than 500 ms apart therefore runs one search, for
     * "abc", 500 ms after the last keystroke.
     */
    private final class SearchTextWatcher implements TextWatcher {

        private int MSG_TEXT_CHANGE = 1012;
        /**
         * Built when the watcher is constructed on the main thread, so handleMessage runs there
         * and can update views.
         */
        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TEXT_CHANGE) {
                    performFileFiltering((CharSequence) msg.obj);
                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The clear button is shown only while the field has text.
            if (TextUtils.isEmpty(s)) {
                mViewDelegate.hideSearchDelete();
            } else {
                mViewDelegate.showSearchDelete();
            }
            Message msg = Message.obtain();
            msg.what = MSG_TEXT_CHANGE;
            // The sequence is stored as is; initCategoryInfo turns it into a String only when the
            // delayed message is handled.
            msg.obj = s;
            mHandler.removeMessages(MSG_TEXT_CHANGE);// drop the pending message to
                                                     // avoid multiple searches
            mHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired: resumed here and paused in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
