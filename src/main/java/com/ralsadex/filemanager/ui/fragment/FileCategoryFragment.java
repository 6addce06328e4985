/*
 * Drives the home category screen. initData builds the category model and adapter, onResume hands
 * the adapter to the view delegate, and taps on category tiles, storage entries and the analyze
 * button lead to activities or bus posts. onCreate subscribes to four RxBusHelper tags and
 * registers a junk-scan callback with JunkManager, and onDestroy undoes all of them. Scan
 * callbacks set mIsJunkScaning, open and update a progress dialog, and at the end open the detail
 * page or the completion page. They open neither page when the dialog's confirm action has set
 * JunkManager's show-scan-dialog flag.
 */
package com.ralsadex.filemanager.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralrobex.spaceplus.cleansdk.junk.cleanmgr.CleanCallback;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.data.bizz.JunkCommonCallback;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.AllSDCardInfoPreparedAction;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.events.MenuClickedAction;
import com.ralsadex.filemanager.logic.model.events.SDCardClickAction;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryModel;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryModelImpl;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.ui.activity.AboutActivity;
import com.ralsadex.filemanager.ui.activity.CleanJunkCompleteActivity;
import com.ralsadex.filemanager.ui.activity.FileCategoryImageViewActivity;
import com.ralsadex.filemanager.ui.activity.FileCategoryViewActivity;
import com.ralsadex.filemanager.ui.activity.FileSearchActivity;
import com.ralsadex.filemanager.ui.activity.JunkDetailActivity;
import com.ralsadex.filemanager.ui.activity.SafeBoxActivity;
import com.ralsadex.filemanager.ui.adapter.FileCategoryAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryDelegate;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FIleAnalyzeStartDialog;
import com.ralsadex.mvp.presenter.FragmentPresenter;
import com.ralsadex.mvp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileCategoryFragment  extends FragmentPresenter<FileCategoryDelegate>  {

    /**
     * Null until initData runs. The bus handlers, onResume and the item click listener all
     * dereference it.
     */
    private FileCategoryAdapter mAdapter;
    private FileCategoryModel mFileCategoryModel;

    /**
     * Replaced by the adapter's gathered list when the all-SD-card-prepared event arrives, then
     * shared through GlobalConstants.
     */
    List<SDCardInfo> mSDCardInfos = new ArrayList<>();

    /**
     * Menu click positions compared in mMenuClickedEvent: 0 opens search and 1 opens About. Any
     * other position does nothing.
     */
    private static final int Search = 0;
    private static final int ABOUT = 1;
    private Observable<MenuClickedAction> mMenuClickedInCategoryObservable;
    private Observable<SDCardClickAction> mSDCardClickedObservable;

    private Observable<AllSDCardInfoPreparedAction> mAllSDCardInfoPreparedObservable;
    private Observable<FileOperationSuccessNotifyAction> mFileOperationSuccessNotifyObservable;

    /**
     * A new dialog is built on each scan start in startAnalyze. The null and getDialog() checks
     * elsewhere cover callbacks that arrive before it exists.
     */
    private FIleAnalyzeStartDialog mJunkScandialog;
    /**
     * True from onScanStart until endJunkScan or a cancel. The analyze button reads it to choose
     * between reopening the dialog and starting a new scan.
     */
    private boolean mIsJunkScaning = false;
    /**
     * 300_000 ms is 5 × 60 × 1000, the minimum gap checkCleanTimeMills requires since the last
     * clean ended.
     */
    private static final long WAIT_TIME = 300_000;//清理后5分钟再扫描

    private Action1<FileOperationSuccessNotifyAction> mFileOperationSuccessNotifyEvent = new Action1<FileOperationSuccessNotifyAction>() {
        @Override
        public void call(FileOperationSuccessNotifyAction action) {
            // Only types 2 through 6 refresh the adapter; a type of 1 or 7, for example, falls
            // through the switch and is ignored.
            switch (action.getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // refresh the category counts after a file operation
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Action1<SDCardClickAction> mSDCardClickedEvent = new Action1<SDCardClickAction>() {
        @Override
        public void call(SDCardClickAction sdCardClickAction) {
        }
    };

    private Action1<MenuClickedAction> mMenuClickedEvent = new Action1<MenuClickedAction>() {
        @Override
        public void call(MenuClickedAction menuClickedAction) {
            // The position carried by the action is matched against the Search and ABOUT
            // constants.
            int id = menuClickedAction.getClickPosition();
            switch (id) {
                case Search: {
                    Intent intent = new Intent(getActivity(), FileSearchActivity.class);
                    // Passes the category_all string resource id, not text, as the "category"
                    // extra. The search activity is launched through BackpressedUtil, while About
                    // goes straight through the host activity.
                    intent.putExtra("category", R.string.category_all);
                    BackpressedUtil.startActivity(intent);
                    break;
                }
                case ABOUT:{
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    getActivity().startActivity(intent);
                    break;
                }
            }
        }
    };

    private Action1<AllSDCardInfoPreparedAction> mAllSDCardInfoPreparedEvent = new Action1<AllSDCardInfoPreparedAction>() {
        @Override
        public void call(AllSDCardInfoPreparedAction allSDCardInfoPreparedAction) {
            // The list is read from the adapter and stored globally before the delegate displays
            // it, so the stored and displayed lists are the same object.
            mSDCardInfos = mAdapter.getGatherSDCardInfos();
            GlobalConstants.getInstance().setSDCardInfos(mSDCardInfos);
            mViewDelegate.showSDCardInfo(mSDCardInfos);
            Logger.i("Category Page: mAllSDCardInfoPreparedEvent Recive do mViewDelegate.showSDCardInfo(mSDCardInfos) mSDCardInfos = " + mSDCardInfos);
        }
    };

    public static FileCategoryFragment newInstance() {
        FileCategoryFragment fragment = new FileCategoryFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the result carries no intent, so the Uri is guarded; it is only
        // logged.
        Uri uri = data != null ? data.getData() : null;
        Logger.i("file test: uri " + uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllSDCardInfoPreparedObservable = RxBusHelper.get().register("action_all_sdcard_info_prepared", AllSDCardInfoPreparedAction.class);
        // onBackpressureLatest keeps just the newest prepared event if the main thread falls
        // behind. All four handlers observe on the main thread because they touch views or the
        // adapter.
        mAllSDCardInfoPreparedObservable.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread()).subscribe(mAllSDCardInfoPreparedEvent);

        mMenuClickedInCategoryObservable = RxBusHelper.get().register("action_menu_in_category_clicked", MenuClickedAction.class);
        mMenuClickedInCategoryObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mMenuClickedEvent);

        mSDCardClickedObservable = RxBusHelper.get().register("action_sdcard_clicked", SDCardClickAction.class);
        mSDCardClickedObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mSDCardClickedEvent);

        mFileOperationSuccessNotifyObservable = RxBusHelper.get().register("action_file_operation_success_notify", FileOperationSuccessNotifyAction.class);
        mFileOperationSuccessNotifyObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mFileOperationSuccessNotifyEvent);

        // Paired with the unregister in onDestroy, so scan callbacks reach this fragment only
        // between onCreate and onDestroy.
        JunkManager.getInstance().register(mJunkScanCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("action_menu_in_category_clicked", mMenuClickedInCategoryObservable);
        RxBusHelper.get().unregister("action_sdcard_clicked", mSDCardClickedObservable);
        RxBusHelper.get().unregister("action_all_sdcard_info_prepared", mAllSDCardInfoPreparedObservable);
        RxBusHelper.get().unregister("action_file_operation_success_notify", mFileOperationSuccessNotifyObservable);
        JunkManager.getInstance().unregister(mJunkScanCallback);
        // Unregistering first means that any callbacks raised while stopping no longer reach this
        // fragment.
        JunkManager.getInstance().stopScan();
    }

    @Override
    protected Class<FileCategoryDelegate> getDelegateClass() {
        return FileCategoryDelegate.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A delegate without an adapter marks the first resume, which attaches the adapter and
        // default storage info. Later resumes instead clear the per-category result counts and
        // redraw.
        if (null == mViewDelegate.getAdapter()) {
            mViewDelegate.setAdapter(mAdapter);
            mViewDelegate.setDefaultSDCardInfo();//第一次打开
        } else {
            mAdapter.clearResultCount();
            mAdapter.notifyDataSetChanged();
        }

        Log.i("adSdk","首页加载广告");
        mViewDelegate.loadNativeAd(getActivity());
        Logger.i("FileCategoryFragment onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the global animation flag each time the fragment leaves the foreground.
        GlobalConstants.getInstance().setUseAnim(false);
        Logger.i("FileCategoryFragment onPause()");
    }

    @Override
    protected void initData() {
        Logger.i("Category Page: initData() FileCatogoryFragment");
        mFileCategoryModel = new FileCategoryModelImpl();
        // The permission result only produces a toast on denial. The adapter below is built right
        // away, without waiting for that result.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (!granted) {
                            ToastUtils.showShort(R.string.refuse_the_permission);
                        }
                    }
                });

        mAdapter = new FileCategoryAdapter(getActivity(), mFileCategoryModel );
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();

        mAdapter.setOnItemClickListener(new FileCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes SDCardInfo.sCategoryFileNameResIds, so adapter
                // positions must follow that array's order. Images and the safe box get their own
                // activities; every other category shares FileCategoryViewActivity.
                int categoryResId = SDCardInfo.sCategoryFileNameResIds[position];
                if (categoryResId == R.string.category_image){
                    Intent intent = new Intent(getActivity(), FileCategoryImageViewActivity.class);
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryImages);
                    intent.putExtra("category", SDCardInfo.sCategoryFileNameResIds[position]);
                    // The activity stack held by BackpressedUtil is cleared before the category
                    // page is pushed.
                    BackpressedUtil.cleanActivities();
                    BackpressedUtil.startActivity(intent);
                }else if (categoryResId == R.string.category_safebox){
                    // An ad is preloaded before the safe box launches; the completion page path
                    // preloads with TYPE_CLEAN instead.
                    ADManager.getInstance().preloadNativeAd(ADManager.TYPE_BOX, getActivity());
                    SafeBoxActivity.launch(getActivity());
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategorySafeBox);
                }else{
                    Intent intent = new Intent(getActivity(), FileCategoryViewActivity.class);
                    // Categories not listed here, such as category_all, open without sending a
                    // tracking event.
                    switch (categoryResId){
                        case R.string.category_music:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryMusics);
                            break;
                        case R.string.category_video:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryVideos);
                            break;
                        case R.string.category_document:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryDocuments);
                            break;
                        case R.string.category_recent:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryRecent);
                            break;
                        case R.string.category_download:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeHomeCategoryDownloads);
                            break;
                        case R.string.category_app:
                            mViewDelegate.getTracker().send(AnalyticsParams.mTrackerHomeCategoryApks);
                            break;
                    }
                    intent.putExtra("category", SDCardInfo.sCategoryFileNameResIds[position]);
                    BackpressedUtil.cleanActivities();
                    BackpressedUtil.startActivity(intent);
                }
            }
        });

        // With one storage, the posted action carries no position. The two-storage listeners below
        // set position 0 for internal storage and 1 for the SD card.
        mViewDelegate.setOneSdardClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SDCardClickAction sdCardClickAction = new SDCardClickAction("action_sdcard_clicked");
                RxBusHelper.get().post("action_sdcard_clicked", sdCardClickAction);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerOneSDCardsMenu);
            }
        });

        mViewDelegate.setTwoSdcardInternalClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SDCardClickAction sdCardClickAction = new SDCardClickAction("action_sdcard_clicked");
                sdCardClickAction.setClickPosition(0);

                RxBusHelper.get().post("action_sdcard_clicked", sdCardClickAction);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerStorageInternalMenu);
            }
        });

        mViewDelegate.setTwoSdcardSdcardClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SDCardClickAction sdCardClickAction = new SDCardClickAction("action_sdcard_clicked");
                sdCardClickAction.setClickPosition(1);

                RxBusHelper.get().post("action_sdcard_clicked", sdCardClickAction);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerStorageSDCardsMenu);
            }
        });

        mViewDelegate.setAnalyzeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the dialog only when a scan is running and the dialog exists but is
                // hidden. Resetting the show flag to false lets endJunkScan navigate once the scan
                // finishes.
                if (mJunkScandialog != null && mJunkScandialog.getDialog() != null && !mJunkScandialog.getDialog().isShowing()
                        && mIsJunkScaning) {
                    JunkManager.getInstance().setIsShowScanDialog(false);
                    mJunkScandialog.show();
                } else {
                    // If the last clean ended 120,000 ms ago, 120,000 < 300,000, so no scan starts
                    // and the completion page opens directly. The analyze tracker event is sent in
                    // both sub-branches but not when the dialog is merely reopened.
                    if (checkCleanTimeMills()) {
                        JunkManager.getInstance().startScan();
                    } else {
                        ADManager.getInstance().preloadNativeAd(ADManager.TYPE_CLEAN, getContext());
                        Intent intent = new Intent(getActivity(), CleanJunkCompleteActivity.class);
                        BackpressedUtil.startActivity(intent);
                    }
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerJunkCleanAnalyze);
                }
            }
        });
    }

    /**
     * 开启扫描动画
     */
    private void startAnalyze() {
        // Confirm sets JunkManager's show-scan-dialog flag to true, which stops endJunkScan from
        // opening a result page. Cancel clears the scanning state, resets the analyze view and
        // stops the scan.
        mJunkScandialog = new FIleAnalyzeStartDialog(getActivity(), new FIleAnalyzeStartDialog.FileAnalyzeCleanStartListener() {
            @Override
            public void onAnalyzeCleanConfirmListener() {
                JunkManager.getInstance().setIsShowScanDialog(true);
                mViewDelegate.getTracker().send(AnalyticsParams.mTrackerJunkCleanAnalyzeHide);
            }

            @Override
            public void onAnalyzeCleanCancelListener() {
                //取消扫描
                if (mJunkScandialog != null && mJunkScandialog.getDialog() != null) {
                    mIsJunkScaning = false;
                    mViewDelegate.setAnalyzeViewStatus(false);
                    JunkManager.getInstance().stopScan();
                    mViewDelegate.getTracker().send(AnalyticsParams.mTrackerJunkCleanAnalyzeCancel);
                }
            }
        });
        mJunkScandialog.show();
    }

    /**
     * 结束扫描
     *
     * @param isNotClean 无需清理
     */
    private void endJunkScan(boolean isNotClean) {
        // Scanning state and the analyze view are reset before any navigation, so a later analyze
        // click starts fresh.
        mIsJunkScaning = false;
        mViewDelegate.setAnalyzeViewStatus(false);
        if (mJunkScandialog != null && mJunkScandialog.getDialog() != null) {
            mJunkScandialog.dismiss();
        }

        // Only when the show flag is false does a finished scan open a page. isNotClean true
        // records a cleaned size of 0 and opens the completion page; false opens the junk detail
        // page.
        if (!JunkManager.getInstance().IsShowScanDialog()) {
            if (isNotClean) {
                //进入结果页
                JunkManager.getInstance().setCleanEndDataSize(0L);
                // Same ad preload as the cooldown path of the analyze button, so both routes to
                // the completion page preload TYPE_CLEAN.
                ADManager.getInstance().preloadNativeAd(ADManager.TYPE_CLEAN, getContext());
                Intent intent = new Intent(getActivity(), CleanJunkCompleteActivity.class);
                BackpressedUtil.startActivity(intent);
            } else {
                //进入扫描后页面
                Intent intent = new Intent(getActivity(), JunkDetailActivity.class);
                BackpressedUtil.startActivity(intent);
            }
        }
    }

    private boolean checkCleanTimeMills() {
        // For example, if the clean ended at 1,000,000 and the current time is 1,300,000, the
        // difference is 300,000 ≥ WAIT_TIME, so this returns true and a scan may start.
        long mCleanTimemills = JunkManager.getInstance().getCleanEndTimeMills();
        return System.currentTimeMillis() - mCleanTimemills >= WAIT_TIME;
    }

    /**
     * 扫描的回调
     */
    private CleanCallback mJunkScanCallback = new JunkCommonCallback() {
        @Override
        public void onScanStart() {
            mIsJunkScaning = true;
            mViewDelegate.setAnalyzeViewStatus(true);
            // Creates and shows a fresh dialog after the scanning flag and view status are set, so
            // the analyze button sees a running scan.
            startAnalyze();
        }

        @Override
        public void onScanNewDir(String dirName) {
            Logger.i("scanFiledir: " + dirName);
            if (mJunkScandialog != null && mJunkScandialog.getDialog() != null) {
                // Skipped while the dialog is not built yet, so early directory updates are only
                // logged.
                mJunkScandialog.setScanFileDir(dirName);
            }
        }

        @Override
        public void onScanEnd(boolean needUpGrade, List<JunkModel> modelList, long total, long checkSize, long junkCount) {
            // The result list, sizes and counts passed here are not read; this only routes to the
            // junk detail page.
            endJunkScan(false);
        }

        @Override
        public void onUpdateCheckedSize(long allJunkSize) {
            Logger.i("scanFileszie: " + allJunkSize);
            if (mJunkScandialog != null && mJunkScandialog.getDialog() != null) {
                // allJunkSize is forwarded as is; any formatting is left to the dialog.
                mJunkScandialog.setScanSize(allJunkSize);
            }
        }

        @Override
        public void onScanProgress(int curProgress) {
            Logger.i("scanFileprogress: " + curProgress);
            if (mJunkScandialog != null && mJunkScandialog.getDialog() != null) {
                // curProgress is passed through unchanged; this code does not clamp it to a range.
                mJunkScandialog.setScanProgress(curProgress);
            }
        }

        @Override
        public void onNeedNotClean() {
            Logger.i("onNeedNotClean: ");
            // Fires when the scan found nothing to clean, leading to the completion page with a
            // zero cleaned size.
            endJunkScan(true);
        }
    };
}
