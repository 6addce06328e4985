/*
 * Shows the files of one category, or the installed apps when the category is
 * R.string.category_app, and lets the user search, sort, select and act on them. initData builds
 * the models and adapter, then initCategoryInfo either loads the whole app list (cached in
 * GlobalConstants) or requests the first page through queryCategoryInfos. OnLoadMoreData asks for
 * further pages until an empty page marks the data as fully loaded. Broadcasts switch the
 * category, sort, refresh or enter selection mode, and typing in the search box is debounced
 * before filtering. Selection lives in the adapter's isSelected map and is rebuilt into
 * mSelectedFileInfos by getSelectedData before each delete, copy, move, rename, share, encrypt or
 * app action. Receivers and bus subscriptions made in onCreate are released in onDestroy.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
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
import com.ralsadex.filemanager.common.GlobalConstants;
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
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModel;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryViewDelegate;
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
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Presenter side of the screen: FileCategoryViewDelegate owns the widgets and visual states, while
 * this class keeps the list state and reacts to clicks, broadcasts and bus events.
 */
public class FileCategoryViewActivity extends ActivityPresenter<FileCategoryViewDelegate> {
    /**
     * Holds a string resource id. It is the query key, the header text through
     * getResources().getString, and the switch that picks the app branch when it equals
     * R.string.category_app.
     */
    private int category;
    private FileCategoryViewAdapter mAdapter;
    private FileOperationModel mFileOperationModel;
    private FileSortManager mFileSortManager;
    private FileCategoryViewModelImpl mCategoryViewModel;
    /**
     * Its hasLoadAll flag gates paging. Reload paths set it false before querying again; app
     * lists, search results and an empty page set it true, so scrolling cannot append category
     * pages under them.
     */
    private OnLoadMoreData mLoadMore = new OnLoadMoreData();
    private BackpressedUtil mBackpressedUtil;
    /**
     * True after search is left through cancelSearchStatus and false after a search is submitted
     * from the keyboard. It picks which empty tip is shown: the plain no-file tip or the
     * no-search-result tip.
     */
    private boolean mIsPressBack = false;
    /**
     * Rebuilt from the adapter's selection map by getSelectedData. Single-item actions read only
     * index 0, and encrypt error events remove the failed entries from it.
     */
    private ArrayList<FileInfo> mSelectedFileInfos = new ArrayList<FileInfo>();
    /**
     * Unfiltered copy of the app list used as the source of app searches. setAppsInfo empties it,
     * so the next search copies the freshly loaded list.
     */
    private List<CategoryFileInfo> mAppsData = new ArrayList<CategoryFileInfo>();
    /**
     * Count shown in the selection header. It is kept in step by hand rather than derived from the
     * map: +1 or -1 per toggle, 1 on long click, the item count on select all, 0 on clear.
     */
    private int selectedNum = 0;
    /**
     * MediaStore column name handed to the category query as its sort key. It starts as the
     * modified date and is reset to it on a category change or refresh.
     */
    private String mSortType = MediaStore.MediaColumns.DATE_MODIFIED;
    /**
     * Pages received so far. It grows only when a page is non-empty.
     */
    private int mPageNum = 0;
    /**
     * Offset of the next request, computed as mPageNum * mPageSize just before each query. After
     * two non-empty pages it is 2 * PAGE_SIZE.
     */
    private int mStartPostion = 0;
    private int mPageSize = FileCategoryViewModelImpl.PAGE_SIZE;
    /**
     * Text of the latest category search. A result whose own search text differs is ignored, so a
     * slow earlier query cannot overwrite a newer one.
     */
    private String mSearchText = "";
    /**
     * Kept so onDestroy can unregister this same observable from the "safe_box_action" channel.
     */
    private Observable<SafeBoxEvent> mSafeBoxObservable;

    private EditText mSearchEditText;

    @Override
    protected Class<FileCategoryViewDelegate> getDelegateClass() {
        return FileCategoryViewDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackpressedUtil = new BackpressedUtil();
        // Paired with unsubscribeStorageMessage in onDestroy.
        mBackpressedUtil.subscribeStorageMessage(this);
        // Both receivers are registered for the whole life of the activity and released together
        // in onDestroy.
        registerBoradcastReceiver();
        registerAppsBoradcastReceiver();
        //safebox event
        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        // Delivered on the main thread because the handler updates the adapter, toasts and
        // progress views.
        mSafeBoxObservable
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .onBackpressureLatest()
                .subscribe(mSafeBoxOperationEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBackpressedUtil.unsubscribeStorageMessage();
        destroyReceiver();
        destroyAppsReceiver();
        // Uses the same channel key and observable that were registered in onCreate.
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
    }

    @Override
    protected void initView() {
        super.initView();
        // The field has to be set before initEditText, which attaches the editor and text
        // listeners to it.
        mSearchEditText = mViewDelegate.getSearchEditText();
        initEditText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result reaches SafManager before the superclass handles it.
        SafManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initData() {
        super.initData();
        category = getIntent().getExtras().getInt("category");
        mFileSortManager = new FileSortManager();
        mCategoryViewModel = new FileCategoryViewModelImpl();
        mFileOperationModel = new FileOperationModelImpl();
        mCategoryViewModel = new FileCategoryViewModelImpl();
        // The adapter must exist before loading starts, because the load callbacks add their items
        // to it.
        setAdapter();
        setAndLoadData();

    }

    private void setAndLoadData() {

        mViewDelegate.setCategory(category);
        // The category id doubles as the header text resource.
        mViewDelegate.setHeader(getResources().getString(category));

        initCategoryInfo(mSortType);

    }

    private void initCategoryInfo(String sortType) {

        // Apps come in one batch, so the delegate index is reset and paging is skipped. Other
        // categories reset the page counters and request page zero.
        if (category == R.string.category_app) {
            mViewDelegate.index = 0;
            queryAppInfos();
        } else {
            initDataPageParams();
            queryCategoryInfos(sortType);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int categoryFromIntent = intent.getExtras().getInt("category");

        // Reloads only when the category actually differs; the same category keeps the current
        // list and sort. Unlike the broadcast switch, the sort type is left as it was.
        if (categoryFromIntent != category) {
            category = categoryFromIntent;
            mAdapter.setCategory(category);
            mLoadMore.setLoadAll(false);
            mAdapter.clear();
            setAndLoadData();
        }
    }

    private void initDataPageParams() {
        mPageNum = 0;
        mStartPostion = 0;
    }

    private void queryCategoryInfos(String sortType) {

        mStartPostion = mPageNum * mPageSize;

        mCategoryViewModel.getCategoryFiles(new OnModelLoadListener<ArrayList<CategoryFileInfo>>() {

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
            public void onNext(ArrayList<CategoryFileInfo> data) {
                // A null or empty page means there is nothing more to fetch. The no-file tip
                // appears only when nothing was loaded at all, so an empty third page after two
                // full ones leaves the list visible.
                if (data == null || data.isEmpty()) {
                    mLoadMore.setLoadAll(true);
                    if (mAdapter.getItemCount() == 0) {
                        mViewDelegate.setNoFileTips(category);
                    }
                } else {

                    // Advanced only for non-empty pages, so the offset of the next request follows
                    // the items actually received.
                    mPageNum++;
                    mViewDelegate.setNoFileTIpsGone();
                    mAdapter.addData(data);
                    mAdapter.notifyDataSetChanged();
                }
                // Both branches hide the search-empty tip and the progress indicator.
                mViewDelegate.setNoFileSearchTIpsGone();
                mViewDelegate.hideProgress();
            }
        }, category, mStartPostion, sortType);
    }

    private void queryAppInfos() {

        // Shared cache of the app list. An empty or null cache triggers a query whose result is
        // stored back before display; the package-added receiver empties it to force a fresh
        // query.
        List<CategoryFileInfo> apps = GlobalConstants.getInstance().getAppsInfo();
        if (apps == null || apps.isEmpty()) {
            mCategoryViewModel.getCategoryFileInfo(new OnModelLoadListener<List<CategoryFileInfo>>() {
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
                public void onNext(List<CategoryFileInfo> data) {
                    GlobalConstants.getInstance().setAppsInfo(data);
                    setAppsInfo(data);
                    mViewDelegate.hideProgress();
                }
            }, category);

        } else {
            setAppsInfo(apps);
            mViewDelegate.hideProgress();
        }
    }

    private void setAppsInfo(List<CategoryFileInfo> data) {
        // The next search copies this list afresh (see querySearchAppInfos).
        mAppsData.clear();
        // An empty app list shows the category's no-file tip instead of replacing the adapter
        // data.
        if (data != null && data.size() > 0) {
            mViewDelegate.setNoFileTIpsGone();
            mAdapter.setData(data);
        } else {
            mViewDelegate.setNoFileTips(category);
        }
        mViewDelegate.setNoFileSearchTIpsGone();
        // The whole app list arrives at once, so load-more is switched off.
        mLoadMore.setLoadAll(true);
    }

    private void categoryFileSort(int resId) {

        List<CategoryFileInfo> mCategoryFileInfos = new ArrayList<CategoryFileInfo>();
        // Each sort option sets both the in-memory comparator used for apps and the MediaStore
        // column used for category queries. An unknown id changes neither, but the list is still
        // re-sorted or reloaded with the current settings.
        switch (resId) {
            case R.string.sort_name:
                mFileSortManager.setSortMethod(FileSortManager.SortMethod.name);
                mSortType = MediaStore.MediaColumns.TITLE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByName);
                break;

            case R.string.sort_size:
                mFileSortManager.setSortMethod(FileSortManager.SortMethod.size);
                mSortType = MediaStore.MediaColumns.SIZE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortBySize);
                break;

            case R.string.sort_time:
                mFileSortManager.setSortMethod(FileSortManager.SortMethod.date);
                mSortType = MediaStore.MediaColumns.DATE_MODIFIED;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByLastMotifiedDate);
                break;

            case R.string.sort_type:
                mFileSortManager.setSortMethod(FileSortManager.SortMethod.type);
                mSortType = MediaStore.MediaColumns.MIME_TYPE;
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSortByFileType);
                break;

            default:
                break;
        }

        // Apps are sorted locally from what the adapter holds, since they are not paged. Other
        // categories are cleared and re-queried from page zero with the new column.
        if (category == R.string.category_app) {
            mCategoryFileInfos.addAll(mAdapter.getData());
            Collections.sort(mCategoryFileInfos, mFileSortManager.getComparator());
            mAdapter.clear();
            mAdapter.addData(mCategoryFileInfos);
            mLoadMore.setLoadAll(true);
        } else {
            mAdapter.clear();
            mLoadMore.setLoadAll(false);
            initCategoryInfo(mSortType);
        }
        mAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, android.content.Intent intent) {

            String action = intent.getAction();
            // With isChange true, the broadcast switches the category in place. With isChange
            // false, it carries a menuType value from 0 to 3.
            if (action.equals("action_category_data_change")) {

                boolean isChange = intent.getExtras().getBoolean("isChange");
                if (isChange) {

                    // The new category comes from the "data" extra. It is also handed to
                    // BackpressedUtil, and the sort is reset to the modified date before the
                    // reload.
                    category = intent.getExtras().getInt("data");
                    BackpressedUtil.changeCategory(category);
                    mViewDelegate.setCategory(category);
                    mAdapter.setCategory(category);
                    mLoadMore.setLoadAll(false);
                    mAdapter.clear();
                    mSortType = MediaStore.MediaColumns.DATE_MODIFIED;
                    mViewDelegate.resetSortIndex();
                    initCategoryInfo(mSortType);

                } else {
                    int menuType = intent.getExtras().getInt("menuType");

                    // menuType 0 leaves search, 1 sorts by the resource id in "data", 2 refreshes
                    // from scratch with the default sort, and 3 enters selection mode with nothing
                    // selected.
                    switch (menuType) {
                        case 0:
                            cancelSearchStatus();
                            break;

                        case 1:
                            int resId = intent.getExtras().getInt("data");
                            categoryFileSort(resId);
                            break;

                        case 2:
                            mViewDelegate.showProgress(R.string.refreshing);
                            mLoadMore.setLoadAll(false);
                            mAdapter.clear();
                            mSortType = MediaStore.MediaColumns.DATE_MODIFIED;
                            mViewDelegate.resetSortIndex();
                            initCategoryInfo(mSortType);
                            break;

                        case 3:
                            // Selection mode is entered only when the list has items.
                            if (mAdapter.getData().size() != 0) {
                                mAdapter.setCheck(true);
                                selectedNum = 0;
                                mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                                setBottomMenuStatus(true);
                                mAdapter.notifyDataSetChanged();
                            }
                            break;

                        default:
                            break;
                    }

                }
            } else if (action.equals("apps_size_notify_action")) {

                // The redraw happens only while apps are shown; other categories ignore this
                // action.
                if (category == R.string.category_app) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BroadcastReceiver appsAddOrRemoveReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, android.content.Intent intent) {

            // Package broadcasts matter only while the app list is shown.
            if (category == R.string.category_app) {
                String action = intent.getAction();

                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // Emptying the shared cache makes queryAppInfos see no apps and query the full
                    // list again.
                    GlobalConstants.getInstance().getAppsInfo().clear();
                    queryAppInfos();
                } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // The scheme-specific part of a "package:" URI is the package name. The app
                    // leaves the list, the search copy and the shared cache (the list may hold
                    // only search results, so it is not written back to the cache).
                    String packageName = intent.getData().getSchemeSpecificPart();
                    mAdapter.removeSelectedAppsItem(packageName);
                    GlobalConstants.removeApp(mAppsData, packageName);
                    GlobalConstants.getInstance().removeUninstallApp(packageName);
                }
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_category_data_change");
        myIntentFilter.addAction("apps_size_notify_action");
        registerReceiver(categoryReceiver, myIntentFilter);
    }

    public void registerAppsBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. An IntentFilter without a matching data
        // scheme does not match intents that have data, so without this line neither action would
        // arrive.
        myIntentFilter.addDataScheme("package");
        registerReceiver(appsAddOrRemoveReceiver, myIntentFilter);
    }

    public void destroyReceiver() {
        unregisterReceiver(categoryReceiver);
    }

    public void destroyAppsReceiver() {
        unregisterReceiver(appsAddOrRemoveReceiver);
    }

    private void setAdapter() {
        mAdapter = new FileCategoryViewAdapter(this, category);
        mViewDelegate.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(mLoadMore);
        mAdapter.setOnItemClickListener(new FileCategoryViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Outside selection mode, a tap opens the item: an app opens its system details
                // page and a file goes to clickFile. Inside selection mode, the tap toggles that
                // row's checkbox.
                if (!mAdapter.isCheck()) {

                    if (category == R.string.category_app) {
                        if (mAdapter.getItemCount() == 0) {
                            return;
                        }
                        Uri packageURI = Uri.parse("package:" + mAdapter.getItem(position).getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    } else {

                        CategoryFileInfo categoryFileInfo = mAdapter.getItem(position);
                        mFileOperationModel.clickFile(categoryFileInfo, FileCategoryViewActivity.this,null);
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOpenFile);
                } else {

                    // The checkbox in the row view is toggled first, and its new state is then
                    // copied into the adapter's map under the row position.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    if (cb.isChecked()) {
                        selectedNum++;
                    } else {
                        selectedNum--;
                    }
                    mAdapter.isSelected.put(position, cb.isChecked());
                    // All-selected is true only if every key from 0 to the map size minus one maps
                    // to true. For example, {0:true, 1:false, 2:true} gives false.
                    boolean isChildAllSeleted = true;
                    for (int i = 0; i < mAdapter.isSelected.size(); i++) {
                        if (!mAdapter.isSelected.get(i)) {
                            isChildAllSeleted = false;
                        }
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    mViewDelegate.isAllFileSelected(isChildAllSeleted);
                    // Both calls rebuild mSelectedFileInfos through getSelectedData, so the greyed
                    // buttons follow the new selection.
                    setBtnClickable();
                    updateEncryptAndShareStatus();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileOne);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Acts only outside selection mode. It enters the mode with the pressed row
                // selected, and marks everything selected when the list has exactly one item.
                boolean isCheck = mAdapter.isCheck();
                if (!isCheck) {
                    mAdapter.setCheck(true);
                    mAdapter.getIsSelected().put(position, true);
                    selectedNum = 1;
                    if (mAdapter.getData().size() == selectedNum) {
                        mViewDelegate.isAllFileSelected(true);
                    }
                    mViewDelegate.onFileSelectedCountsChanged(selectedNum);
                    setBottomMenuStatus(true);
                    updateEncryptAndShareStatus();
                    mAdapter.notifyDataSetChanged();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerLongItemSelected);
                    // Closes the keyboard in case the search box had focus when selection began.
                    KeyboardUtils.closeKeyBoard(mSearchEditText);
                }
            }
        });
    }


    private void initEditText() {
        // A single-line text field whose keyboard shows a search action instead of a new line.
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchEditText.setSingleLine(true);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Non-empty text hides the keyboard, clears
                // mIsPressBack so an empty result shows the search tip, and runs the search; empty
                // text only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String mInputText = mSearchEditText.getText().toString();
                    if (!StringUtils.isEmpty(mInputText)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mIsPressBack = false;
                        searchFile(mInputText);
                    } else {
                        ToastUtils.showLong(R.string.please_input_search_text);
                    }
                }
                // Returning false lets the default editor handling continue after the search.
                return false;
            }
        });
        // Searches also run while typing, through the debounced watcher below.
        mSearchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Apps are filtered in memory; other categories are searched through the view model.
     */
    private void searchCategoryInfo(CharSequence fileName) {

        if (category == R.string.category_app) {
            querySearchAppInfos(fileName);
        } else {
            querySearchCategoryInfos(fileName.toString());
        }
    }

    /**
     * Entry point for a search submitted from the keyboard.
     */
    private void searchFile(String fileName) {
        searchCategoryInfo(fileName);
    }


    /**
     * Entry point for the debounced search while typing.
     */
    private void performFileFiltering(CharSequence prefix) {
        searchCategoryInfo(prefix);
    }

    private void querySearchCategoryInfos(String fileName) {

        // Stored before the asynchronous query so that onNext can compare it against the text of
        // each result.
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

                // Stale results are dropped. If "ab" is typed and then "abc", a late result for
                // "ab" no longer matches mSearchText and is ignored.
                if (data != null && mSearchText.equals(data.mSearchText)) {
                    mViewDelegate.setNoFileTIpsGone();
                    if (data != null && data.mFileInfos != null && data.mFileInfos.size() > 0) {
                        mViewDelegate.setNoFileSearchTIpsGone();
                        mAdapter.setSearch(true);
                        mAdapter.setSearchText(fileName.toString());
                        mAdapter.clear();
                        mAdapter.addData(data.mFileInfos);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();

                        // After leaving search, an empty list shows the normal no-file tip; during
                        // a search it shows the no-result tip.
                        if (mIsPressBack) {
                            mViewDelegate.setNoFileTips(category);
                        } else {
                            mViewDelegate.setNoFileSearchTips();
                        }
                    }
                    // Search results come in one batch, so load-more stays off until the list is
                    // reloaded.
                    mLoadMore.setLoadAll(true);
                }

            }
        }, category, fileName);
    }

    private void querySearchAppInfos(CharSequence fileName) {

        // The full app list is copied on the first search after each load of the app list
        // (setAppsInfo empties the copy). Each later query filters this copy rather than the
        // already filtered adapter, so shortening the query brings items back.
        if (mAppsData != null && mAppsData.size() == 0) {
            // The copy is taken from whatever the adapter holds at this moment.
            mAppsData.addAll(mAdapter.getData());
        }
        setSearchAppFile(fileName, mAppsData);
        mLoadMore.setLoadAll(true);
    }

    private void setSearchAppFile(CharSequence fileName, List<CategoryFileInfo> data) {

        mViewDelegate.setNoFileTIpsGone();
        // Matches are taken from the unfiltered copy, and the adapter is then replaced with them
        // or emptied.
        List<CategoryFileInfo> filterDatas = FileCategoryDetailHelper.performFiltering(fileName, data);
        if (filterDatas != null && filterDatas.size() > 0) {
            mViewDelegate.setNoFileSearchTIpsGone();
            mAdapter.setSearch(true);
            mAdapter.setSearchText(fileName.toString());
            mAdapter.clear();
            mAdapter.addData(filterDatas);
            mAdapter.notifyDataSetChanged();

        } else {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();

            if (mIsPressBack) {
                mViewDelegate.setNoFileTips(category);
            } else {
                mViewDelegate.setNoFileSearchTips();
            }
        }
    }

    @Override
    protected void bindEvenListener() {

        mViewDelegate.setDeleteClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selection is rebuilt before deleting. A successful onNext reloads the list
                // through onDeleteSuccessfully. Of the two click listeners passed to
                // DeleteManager, the first does nothing and the second leaves selection mode.
                getSelectedData();
                new DeleteManager().deleteFiles(mSelectedFileInfos, new OnModelLoadListener() {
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
                    public void onNext(Object o) {

                        onDeleteSuccessfully();
                        mViewDelegate.hideProgress();
                    }
                }, FileCategoryViewActivity.this, null, new View.OnClickListener() {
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

        mViewDelegate.setCopyClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copy and move follow the same path and differ only in the isMove flag carried to
                // the storage page.
                prepareCopyOrMoveFiles(false);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuCopy);
            }
        });

        mViewDelegate.setMoveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                prepareCopyOrMoveFiles(true);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMove);
            }
        });

        mViewDelegate.setMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mViewDelegate.showPoupWindow(v);
                // Rename and detail act on a single file, so they are greyed when more than one
                // item is selected. The getSelectedData call here also refreshes
                // mSelectedFileInfos for the popup's actions.
                prepareProcessMoreClicked();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuMore);

            }
        });

        mViewDelegate.setRenameClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rename uses mSelectedFileInfos as last rebuilt, for example when the More popup
                // was opened, and does not rebuild it here.
                if (mSelectedFileInfos.size() == 0) {
                    ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                    return;
                }
                FileInfo mSelectedFile = mSelectedFileInfos.get(0);

                // The first listener only leaves selection mode. The second calls
                // reNameSetLocation before cancelFileSelect because cancelFileSelect clears
                // mSelectedFileInfos, and reNameSetLocation reads its first entry.
                new RenameManager().renameFile(mSelectedFile, FileCategoryViewActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        cancelFileSelect();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        reNameSetLocation();
                        cancelFileSelect();
                    }
                });
                if (mViewDelegate.getPopWindowForMore() != null) {
                    mViewDelegate.getPopWindowForMore().dismiss();
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuRename);
            }
        });


        mViewDelegate.setDetailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Details are shown for the first selected file.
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

                // When canShare is false nothing happens; the button was already greyed by
                // updateEncryptAndShareStatus. Only then is an empty selection reported with a
                // toast.
                if (FileUtil.canShare(mSelectedFileInfos)) {
                    if (mSelectedFileInfos.size() == 0) {
                        ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                    } else {
                        shareFile();
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuShare);
                    }
                }
            }
        });

        mViewDelegate.setEncryptClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same gating as share, using canEncrypt.
                if (FileUtil.canEncrypt(mSelectedFileInfos)) {
                    if (mSelectedFileInfos.size() == 0) {
                        ToastUtils.showShort(R.string.file_operation_please_select_file_first);
                    } else {
                        doEncrypt();
                        mViewDelegate.getTracker().send(AnalyticsParams.mTrackerFileOPerationMenuEncrypt);
                    }
                }
            }
        });
        //退出选择 恢复浏览界面
        mViewDelegate.setFileSelectCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cancelFileSelect();
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedStatusClose);
            }
        });

        //全选 全不选
        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selected state of the select-all view decides whether this tap clears or
                // selects everything.
                if (mViewDelegate.mTvSelectAllFiles.isSelected()) {
                    removeAllSelectFiles();
                } else {
                    selectAllFiles();
                }
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerSelectedFileAll);
            }
        });

        //应用 [分享] 仅选中1个应用时才能分享
        mViewDelegate.setAppsShareClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // checkAppsItemSelected rebuilds the selection and allows exactly one app. Zero
                // apps shows a toast; more than one is refused silently, since setBtnClickable has
                // already disabled these buttons.
                if (checkAppsItemSelected()) {
                    shareFile();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerAppsOPerationMenuShare);
                }
            }
        });

        //应用 [打开，卸载，详情]
        mViewDelegate.setAppsOpenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAppsItemSelected()) {
                    try {
                        PackageManager pm = getPackageManager();
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity. Failures while starting land in the catch, which
                        // shows the open-failed toast and stays in selection mode.
                        Intent launchIntent = pm.getLaunchIntentForPackage(mSelectedFileInfos.get(0).getPackageName());
                        startActivity(launchIntent);
                        cancelFileSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(R.string.apps_operation_open_failed);
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerAppsOPerationMenuOpen);
                }
            }
        });

        mViewDelegate.setAppsUninstallClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkAppsItemSelected()) {
                    try {
                        // Starts the system uninstall flow for a package: URI. quitSelectStatus
                        // leaves mSelectedFileInfos intact, and the package-removed broadcast
                        // later takes the app out of the list.
                        Uri uri = Uri.parse("package:" + mSelectedFileInfos.get(0).getPackageName());
                        Intent uninstallIntent = new Intent();
                        uninstallIntent.setAction(Intent.ACTION_DELETE);
                        uninstallIntent.setData(uri);
                        startActivity(uninstallIntent);
                        quitSelectStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(R.string.apps_operation_uninstall_failed);
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerAppsOPerationMenuUninstall);
                }
            }
        });

        mViewDelegate.setAppsDetailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkAppsItemSelected()) {
                    Uri packageURI = Uri.parse("package:" + mSelectedFileInfos.get(0).getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                    cancelFileSelect();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerAppsOPerationMenuDetail);
                }
            }
        });
    }

    /**
     * After a delete, selection state is cleared and the list is reloaded from the first page with
     * the current sort.
     */
    private void onDeleteSuccessfully() {
        mAdapter.clear();
        mLoadMore.setLoadAll(false);
        setBottomMenuStatus(false);
        mAdapter.setCheck(false);
        mSelectedFileInfos.clear();
        initCategoryInfo(mSortType);
    }

    //加密
    private void doEncrypt() {
        // The safe box gets its own list, so error events that remove entries from
        // mSelectedFileInfos do not change the list being encrypted.
        ArrayList<FileInfo> infos = new ArrayList<>();
        infos.addAll(mSelectedFileInfos);
        mFileOperationModel.addToSafeBox(
                infos,
                new SafeBoxOperationAddCallBack(infos, new OnModelLoadListener() {
                               @Override
                               public void onStart() {
                                   // Leaves selection mode as soon as encryption starts.
                                   // mSelectedFileInfos is kept so the safe box event handler can
                                   // remove those items from the adapter later.
                                   quitSelectStatus();
                               }

                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onNext(Object o) {

                               }
                           }, getActivity(),
                        6));

        if (mViewDelegate.getPopWindowForMore() != null) {
            mViewDelegate.getPopWindowForMore().dismiss();
        }
    }

    private boolean checkAppsItemSelected() {
        // Returns true only when exactly one item is selected.
        boolean result = true;
        int size = getSelectedData();
        if (size > 1) {
            result = false;
        } else if (size == 0) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds the selection list from the map. Keys at or beyond the current data size are
     * skipped, so with 3 items and {0:true, 2:true, 5:true} the result has 2 entries.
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


    /**
     * Only for apps: single-item app buttons are disabled while more than one app is selected.
     */
    private void setBtnClickable() {
        if (category == R.string.category_app) {
            if (getSelectedData() > 1) {
                mViewDelegate.setBtnUnable(true);
            } else {
                mViewDelegate.setBtnUnable(false);
            }
        }
    }

    private void shareFile() {

        // Only the first selected item is shared; afterwards the popup closes and selection mode
        // ends.
        FileUtil.shareFile(mSelectedFileInfos.get(0), getActivity());
        if (mViewDelegate.getPopWindowForMore() != null) {
            mViewDelegate.getPopWindowForMore().dismiss();
        }
        cancelFileSelect();
    }


    private void startLookDeatil() {

        FileCategoryDetailHelper.getStorageDetailInfo(mSelectedFileInfos.get(0), this);
        cancelFileSelect();
    }

    private void prepareProcessMoreClicked() {

        if (getSelectedData() > 1) {
            mViewDelegate.setRenameAndDetailGreyStatus(View.VISIBLE);
        } else {
            mViewDelegate.setRenameAndDetailGreyStatus(View.GONE);
        }
    }

    /**
     * The encrypt and share grey states are recomputed from a freshly rebuilt selection.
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

    private void prepareCopyOrMoveFiles(boolean isMove) {

        // An empty selection only shows a toast. Otherwise the selection is posted on the bus for
        // the storage page, BackpressedUtil.startMainActivity is called and selection mode ends.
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

    /**
     * Ends selection mode but keeps mSelectedFileInfos and the empty tip as they are.
     * cancelFileSelect does the same, and also clears the list, updates the tip and recomputes the
     * grey states.
     */
    private void quitSelectStatus() {

        setBottomMenuStatus(false);
        mAdapter.setCheck(false);
        // Resets the adapter's selection map for the current item count.
        mAdapter.initSelected(mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
    }

    private void notifyStorageOperation(boolean isMove) {

        StoragePageAndOtherPageFileOperationAction mNotifyStorageAction
                = new StoragePageAndOtherPageFileOperationAction(
                "action_other_page_notify_storage_operation");
        mNotifyStorageAction.setMove(isMove);
        mNotifyStorageAction.setmOperationList(mSelectedFileInfos);
        RxBusHelper.get().post("action_other_page_notify_storage_operation",
                mNotifyStorageAction);
    }

    /**
     * Full exit from selection mode. Callers that still need the selected files, such as
     * reNameSetLocation, must run before it.
     */
    private void cancelFileSelect() {

        setBottomMenuStatus(false);
        mAdapter.setCheck(false);
        mSelectedFileInfos.clear();
        mAdapter.initSelected(mAdapter.getItemCount());

        if (mAdapter.getItemCount() == 0) {
            mViewDelegate.setNoFileTips(category);
        } else {
            mViewDelegate.setNoFileTIpsGone();
            mAdapter.notifyDataSetChanged();
        }
        updateEncryptAndShareStatus();
    }

    private void setBottomMenuStatus(boolean status) {

        // The app category also re-enables the single-item buttons and passes true so the delegate
        // shows the app menu.
        if (category == R.string.category_app) {
            mViewDelegate.setBtnUnable(false);
            mViewDelegate.changeEnterSelectStatus(status, true);
        } else {
            mViewDelegate.changeEnterSelectStatus(status, false);
        }
    }

    /**
     * Clears each position from 0 to the item count minus one and zeroes the header count, then
     * recomputes the grey states.
     */
    private void removeAllSelectFiles() {

        if (category == R.string.category_app) {
            mViewDelegate.setBtnUnable(false);
        }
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

    private void selectAllFiles() {

        // Every row counts as selected. More than one app disables the single-item app buttons.
        selectedNum = mAdapter.getItemCount();
        if (category == R.string.category_app && selectedNum > 1) {
            mViewDelegate.setBtnUnable(true);
        }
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

    /**
     * Called on back press and for broadcast menuType 0. Setting mIsPressBack makes an empty
     * reload show the plain no-file tip.
     */
    public void cancelSearchStatus() {

        mViewDelegate.setSearch(false);
        mAdapter.setSearch(false);
        mIsPressBack = true;
        refreshData();
    }

    /**
     * Turns paging back on before reloading. initCategoryInfo resets the page counters for non-app
     * categories.
     */
    private void refreshData() {
        mAdapter.clear();
        mLoadMore.setLoadAll(false);
        initCategoryInfo(mSortType);
    }

    private void reNameSetLocation() {

        // Sorts the adapter's data in place with the current comparator, then finds the position
        // of the first selected file's name and scrolls there.
        List<CategoryFileInfo> datas = mAdapter.getData();
        Collections.sort(mAdapter.getData(), mFileSortManager.getComparator());
        int postion = FileCategoryDetailHelper.getPostion(datas, mSelectedFileInfos.get(0).getName());
        mAdapter.notifyDataSetChanged();
        mViewDelegate.scroolRecyclerviewToPosition(postion);
    }

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode, then leaves search, and only then finishes the
        // activity.
        if (mAdapter.isCheck()) {
            cancelFileSelect();
        } else if (mViewDelegate.isSearch()) {
            mSearchEditText.setText("");
            cancelSearchStatus();
            mViewDelegate.setEndAnimation();
        } else {
            BackpressedUtil.finishActivity(this);
            super.onBackPressed();
        }
    }

    private final class SearchTextWatcher implements TextWatcher {

        /**
         * Message code used only by this watcher's handler.
         */
        private int MSG_TEXT_CHANGE = 1012;

        /**
         * The no-argument Handler binds to the Looper of the thread that builds the watcher. That
         * thread is the UI thread, since initEditText runs from initView, so filtering runs there.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear button is shown only while there is text.
            if (TextUtils.isEmpty(s)) {
                mViewDelegate.hideSearchDelete();
            } else {
                mViewDelegate.showSearchDelete();
            }
            // Debounce: each edit removes the pending message and posts a new one with a 500 ms
            // delay. Typing "a", "ab", "abc" 100 ms apart leads to one filter, for "abc", 500 ms
            // after the last key.
            Message msg = Message.obtain();
            msg.what = MSG_TEXT_CHANGE;
            msg.obj = s;
            mHandler.removeMessages(MSG_TEXT_CHANGE);
            mHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class OnLoadMoreData implements FileCategoryViewAdapter.OnLoadMoreListener {

        /**
         * Starts false, so the first load-more after creation may query.
         */
        private boolean hasLoadAll;

        @Override
        public void onLoadMore() {
            // Fetches the next page only while more data may exist; app lists and search results
            // set the flag true.
            if (!hasLoadAll) {
                queryCategoryInfos(mSortType);
            }
        }

        public void setLoadAll(boolean flag) {
            hasLoadAll = flag;
        }
    }

    /**
     * Returns the selected file whose path is the given path. Returns null when the path is empty
     * or nothing matches.
     */
    private FileInfo parseToFileInfo(String path){
        if(!TextUtils.isEmpty(path)){
            for(FileInfo fileInfo :mSelectedFileInfos){
                if(path.equals(fileInfo.getPath())){
                    return fileInfo;
                }
            }
        }
        return null;
    }

    private Action1<SafeBoxEvent> mSafeBoxOperationEvent = new Action1<SafeBoxEvent>() {
        @Override
        public void call(SafeBoxEvent safeBoxEvent) {
            // A null event only hides the progress. Other events are handled only when their
            // operation type is "encrypt".
            if (safeBoxEvent == null) {
                hideProgress();
            } else if ("encrypt".equals(safeBoxEvent.getmOperationType())) {
                // The success toast appears only if some selected file is left; if every file
                // failed, error events emptied the list first. The remaining files are then
                // removed from the adapter.
                if ("success".equals(safeBoxEvent.getmActionType())) {
                    if (mSelectedFileInfos.size() > 0) {
                        mViewDelegate.showToast(getString(R.string.safebox_operation_encrypt_successfully));
                    }
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                } else if ("error".equals(safeBoxEvent.getmActionType())) {
                    // The safe file id is turned back into a path. The matching file leaves the
                    // selection, so the later success or complete event keeps the failed file in
                    // the list.
                    SafeBoxFile safeBoxFile = safeBoxEvent.getmFile();
                    if (safeBoxFile != null) {
                        String filePath = FileIdHelper.parseId(safeBoxFile.getSafeFileId());
                        FileInfo info =parseToFileInfo(filePath);
                        if(info!=null){
                            mSelectedFileInfos.remove(info);
                            mViewDelegate.showToast(info.getName() + " " + getString(R.string.safebox_operation_encrypt_failed));
                        }
                    }
                } else if ("progress".equals(safeBoxEvent.getmActionType())) {
                    // Progress events pass their percentage to the activity's custom progress
                    // display.
                    setCustomProgress(safeBoxEvent.getmPercent());
                } else if ("complete".equals(safeBoxEvent.getmActionType())) {
                    // Complete does the same cleanup as success, but without the toast.
                    mAdapter.removeSelectedItem(mSelectedFileInfos);
                    cancelFileSelect();
                    hideProgress();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        //结束统计
        MobclickAgent.onPause(this);
    }
}
