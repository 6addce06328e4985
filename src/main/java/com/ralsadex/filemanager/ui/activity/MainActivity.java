/*
 * MainActivity hosts the tabbed main screen and relays RxBus events between the pages and its
 * MainActivityDelegate view. In onCreate it registers named RxBus channels and subscribes each one
 * on the main thread to one of the Action1 handler fields, which then change the delegate's views.
 * In the other direction, it posts StoragePageAndMainPageAction messages on the
 * "action_mainpage_notify_storagepage" channel with types 1, 4 and 8 for back presses, new-folder
 * requests and SD card clicks. Static copy/move status in FileStorageFragment and
 * FileOperationModelImpl is shared with other classes and is reset in onDestroy. Every
 * registration made in onCreate, including the package broadcast receiver, has a matching
 * unregister call in onDestroy.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.FileOperaionAction;
import com.ralsadex.filemanager.logic.model.events.SDCardClickAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndMainPageAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageNotifyMainPageChangeMenuAction;
import com.ralsadex.filemanager.logic.model.events.ToolbarAction;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.SectionsPagerAdapter;
import com.ralsadex.filemanager.ui.delegate.MainActivityDelegate;
import com.ralsadex.filemanager.ui.fragment.FileStorageFragment;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.KeyboardUtils;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * MainActivityDelegate is the view type, and getDelegateClass returns the same class to the base
 * presenter.
 */
public class MainActivity extends ActivityPresenter<MainActivityDelegate> {
    /**
     * Each Observable field keeps the stream that RxBusHelper.register returned for one channel
     * name in onCreate, so that onDestroy can pass it back to unregister.
     */
    private Observable<FileOperaionAction> mFragmentQuitSelectStatusObservable;

    private Observable<FileOperaionAction> mFileSelectedCountsChangedObservable;

    private Observable<FileOperaionAction> mFileAllSelectedObservable;

    private Observable<FileOperaionAction> mSelectStatusObservable;

    private Observable<SDCardClickAction> mSDCardClickedObservable;
    private Observable<ToolbarAction> mEventObservable;

    private Observable<StoragePageNotifyMainPageChangeMenuAction> mStoragePageNotifyMainPageChangeMenuActionObservable;
    private Observable<StoragePageAndMainPageAction> mStoragePageNotifyMainPageObservable;
    private Observable<StoragePageAndOtherPageFileOperationAction> mNotifyStorageOperationObservable;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The count is read once, when the activity object is constructed, so cards mounted later are
     * not counted; mSDCardClickedEvent compares it with 2.
     */
    private int mSdcardCount = FileUtil.getSDCardInfos().size();

    /**
     * The field is filled at the end of onCreate and is used to close the soft keyboard when
     * selection mode changes.
     */
    private EditText mSearchText;

    /**
     * The handler dispatches on the numeric type sent by the storage page: 5 toggles the app bar,
     * 9 ends the search animation, 3 and 2 switch the header into copy-to and move-to destination
     * picking, and 10 locks or unlocks tab swiping; any other type is ignored.
     */
    private Action1<StoragePageAndMainPageAction> mStoragePageNotifyMainPageEvent = new Action1<StoragePageAndMainPageAction>() {
        @Override
        public void call(StoragePageAndMainPageAction action) {
            switch (action.getType()) {
                case 5:
                    mViewDelegate.showAppBar(action.isShowAppBar());
                    break;

                case 9:
                    mViewDelegate.setEndAnimation();
                    mViewDelegate.setSearch(false);
                    break;

                // For type 3 (copy), the selection bar title becomes the copy-to text, and the
                // select-all slot is reused as a new-folder button or hidden.
                case 3:
                    mViewDelegate.mTvCountsOfSlecteFiles
                            .setText(R.string.file_operation_copy_to);
                    // The storage page can create a folder, so the main page shows the new-folder icon too
                    if (action.isShouldShowNewFolderIcon()) {
                        mViewDelegate.mTvSelectAllFiles.setVisibility(View.VISIBLE);
                        mViewDelegate.mTvSelectAllFiles.setImageResource(R.drawable.new_folder_white);
                        // This replaces the select-all listener set in bindEvenListener until the
                        // delegate's changeEnterSelectStatus puts it back.
                        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notifyStoragePageCreateFolder();

                            }
                        });
                    } else {
                        mViewDelegate.mTvSelectAllFiles
                                .setVisibility(View.GONE);
                    }
                    // Hiding the app bar and showing mRlSelectFile swaps the normal toolbar for
                    // the selection bar, and the copy and move cases both end this way.
                    mViewDelegate.mAppbar.setVisibility(View.GONE);
                    mViewDelegate.mRlSelectFile.setVisibility(View.VISIBLE);
                    break;
                // Type 2 (move) matches type 3 step for step; only the title text differs.
                case 2:
                    mViewDelegate.mTvCountsOfSlecteFiles
                            .setText(R.string.file_operation_move_to);
                    // The storage page can create a folder, so the main page shows the new-folder icon too
                    if (action.isShouldShowNewFolderIcon()) {
                        mViewDelegate.mTvSelectAllFiles.setVisibility(View.VISIBLE);
                        mViewDelegate.mTvSelectAllFiles.setImageResource(R.drawable.new_folder_white);
                        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notifyStoragePageCreateFolder();

                            }
                        });
                    } else {
                        mViewDelegate.mTvSelectAllFiles
                                .setVisibility(View.GONE);
                    }
                    mViewDelegate.mAppbar.setVisibility(View.GONE);
                    mViewDelegate.mRlSelectFile.setVisibility(View.VISIBLE);
                    break;
                // Type 10 lets the storage page stop the pager from swiping, for example while it
                // is picking a destination.
                case 10:
                    mViewDelegate.mViewpager.setCanScroll(action.isCanScroll());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * One handler serves four channels, and it switches on the event string, which matches the
     * channel name each action was posted under in onCreate.
     */
    private Action1<FileOperaionAction> mFileOperationEvent = new Action1<FileOperaionAction>() {
        @Override
        public void call(FileOperaionAction fileOperaionAction) {
            switch (fileOperaionAction.getEvent()) {
                case "action_file_operation_select_status":
                    mViewDelegate.changeEnterSelectStatus(fileOperaionAction
                                    .isEnterSelectStatus(),
                            fileOperaionAction.getFileSelectedCounts());
                    // The keyboard on the search field is closed whenever selection mode is
                    // entered or left, so it does not cover the selection bar.
                    KeyboardUtils.closeKeyBoard(mSearchText);
                // With no break above, a select-status event falls through to this case, so the
                // shown count is also refreshed from the same action.
                case "action_file_operation_file_selected_counts_changed":
                    mViewDelegate
                            .onFileSelectedCountsChanged(fileOperaionAction
                                    .getFileSelectedCounts());
                    break;
                case "action_file_operation_file_all_selected_or_not":
                    Logger.i("File Select: MainActivity receive "
                            + fileOperaionAction);
                    // The selected state of the select-all icon mirrors whether every file is
                    // selected, and the click listener in bindEvenListener reads this state to
                    // choose add-all or remove-all.
                    mViewDelegate.mTvSelectAllFiles
                            .setSelected(fileOperaionAction
                                    .isSelectedAllFiles());
                    break;
                case "action_file_operation_fragment_quit_select_status":
                    // A fragment leaving selection mode resets the header to normal with a count
                    // of zero.
                    mViewDelegate.changeEnterSelectStatus(false, 0);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The storage page decides which menu set applies, and this handler only switches the delegate
     * between the full menu and the partial menu.
     */
    private Action1<StoragePageNotifyMainPageChangeMenuAction> mStoragePageNotifyMainPageChangeMenuEvent = new Action1<StoragePageNotifyMainPageChangeMenuAction>() {
        @Override
        public void call(StoragePageNotifyMainPageChangeMenuAction action) {
            if (action.isFullMenu()) {
                mViewDelegate.setTheAllMenuEnable();
            } else {
                mViewDelegate.setThePartMenuEnable();
            }
        }
    };

    /**
     * A tapped SD card makes the pager scroll to page 1, and only after that scroll settles is the
     * storage page told which card was clicked. For example, tapping the card at position 1 posts
     * a type 8 action with clickPosition 1 once the pager is idle on page 1.
     */
    private Action1<SDCardClickAction> mSDCardClickedEvent = new Action1<SDCardClickAction>() {
        @Override
        public void call(final SDCardClickAction sdCardClickAction) {
            mViewDelegate.mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Waiting for the idle state on page 1 means the message is sent after the
                    // scroll animation ends, not in the middle of it.
                    if (mViewDelegate.mViewpager.getCurrentItem() == 1 && state == ViewPager.SCROLL_STATE_IDLE) {
                        StoragePageAndMainPageAction action = new StoragePageAndMainPageAction("action_mainpage_notify_storagepage");
                        action.setType(8);
                        action.setClickPosition(sdCardClickAction.getClickPosition());
                        RxBusHelper.get().post("action_mainpage_notify_storagepage", action);
                    }
                    // The listener is removed on the first idle state whatever the page, which
                    // makes it one-shot; if the scroll ends somewhere other than page 1, nothing
                    // is posted.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mViewDelegate.mViewpager.setOnPageChangeListener(null);
                    }
                }
            });
            // The listener is installed before this call so that it sees the scroll state changes
            // the call triggers.
            mViewDelegate.mViewpager.setCurrentItem(1, true);
            // When exactly two SD card entries are known, the full menu is enabled at once; any
            // other count leaves the menu to the storage page's change-menu event.
            if (mSdcardCount == 2) {
                mViewDelegate.setTheAllMenuEnable();
            }
        }
    };

    /**
     * The event's payload is ignored, and any post on this channel only brings the storage page
     * (index 1) into view.
     */
    private Action1<StoragePageAndOtherPageFileOperationAction> mNotifyStorageEvent = new Action1<StoragePageAndOtherPageFileOperationAction>() {
        @Override
        public void call(StoragePageAndOtherPageFileOperationAction notifyStorageOperation) {
            mViewDelegate.mViewpager.setCurrentItem(1, true);
            Logger.i("Scroll Debug MainActivity    mViewDelegate.mViewpager.setCurrentItem(1, true)");
        }
    };
    /**
     * The event name is compared without regard to case. Hiding the tab layout also locks swiping,
     * so pages cannot change while the tabs are hidden; any other event name does nothing.
     */
    private Action1<ToolbarAction> mEventAction = new Action1<ToolbarAction>(){


        @Override
        public void call(ToolbarAction toolbarAction) {
            if("action_bar_state_show".equalsIgnoreCase(toolbarAction.getmEvent())){
                mViewDelegate.showTabLayout();
                mViewDelegate.setViewPagerCanScroll(true);
            }else if ("action_bar_state_hide".equalsIgnoreCase(toolbarAction.getmEvent())){
                mViewDelegate.hideTabLayout();
                mViewDelegate.setViewPagerCanScroll(false);
            }
        }
    };

    /**
     * The receiver keeps the app list cached in GlobalConstants in step with installs and
     * removals. An install clears the whole list. A removal drops only the package named in the
     * data URI, so "package:com.example.app" yields "com.example.app".
     */
    private BroadcastReceiver appsNumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                GlobalConstants.getInstance().getAppsInfo().clear();
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                GlobalConstants.getInstance().removeUninstallApp(packageName);
            }
        }
    };

    @Override
    protected Class<MainActivityDelegate> getDelegateClass() {
        return MainActivityDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("page test == " + this + "onCreate()");
        // Every channel is observed on the main thread because the handlers touch views. For the
        // toolbar channel, onBackpressureLatest keeps only the newest show/hide event if events
        // arrive faster than the main thread handles them.
        mEventObservable = RxBusHelper.get().register("action_bar_state_change", ToolbarAction.class);
        mEventObservable.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread()).subscribe(mEventAction);
        mSelectStatusObservable = RxBusHelper.get().register("action_file_operation_select_status", FileOperaionAction.class);
        mSelectStatusObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileOperationEvent);
        mFileSelectedCountsChangedObservable = RxBusHelper.get().register("action_file_operation_file_selected_counts_changed", FileOperaionAction.class);
        mFileSelectedCountsChangedObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileOperationEvent);
        mFileAllSelectedObservable = RxBusHelper.get().register("action_file_operation_file_all_selected_or_not", FileOperaionAction.class);
        mFileAllSelectedObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileOperationEvent);
        mFragmentQuitSelectStatusObservable = RxBusHelper.get().register("action_file_operation_fragment_quit_select_status", FileOperaionAction.class);
        mFragmentQuitSelectStatusObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileOperationEvent);
        mSDCardClickedObservable = RxBusHelper.get().register("action_sdcard_clicked", SDCardClickAction.class);
        mSDCardClickedObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mSDCardClickedEvent);
        mStoragePageNotifyMainPageChangeMenuActionObservable = RxBusHelper.get().register("action_storagepage_notify_mainpage_change_menu", StoragePageNotifyMainPageChangeMenuAction.class);
        mStoragePageNotifyMainPageChangeMenuActionObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mStoragePageNotifyMainPageChangeMenuEvent);
        mStoragePageNotifyMainPageObservable = RxBusHelper.get().register("action_storagepage_notify_mainpage", StoragePageAndMainPageAction.class);
        mStoragePageNotifyMainPageObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mStoragePageNotifyMainPageEvent);
        mNotifyStorageOperationObservable = RxBusHelper.get().register("action_other_page_notify_storage_operation", StoragePageAndOtherPageFileOperationAction.class);
        mNotifyStorageOperationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mNotifyStorageEvent);

        // The receiver registered here is released in onDestroy through
        // destroyAppsNumChangeReceiver; the two must stay paired, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerAppsNumChangeBoradcastReceiver();
        // The search field is read from the delegate once here and is then reused by
        // mFileOperationEvent.
        mSearchText = mViewDelegate.getSearchEditText();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying the "switch_first" extra set to true jumps to the first page without
        // animation.
        if (intent != null) {
            boolean switchFirst = intent.getBooleanExtra("switch_first", false);
            if (switchFirst) {
                Logger.i("Scroll Debug MainActivity   mViewDelegate.mViewpager.setCurrentItem(0, false)");
                mViewDelegate.mViewpager.setCurrentItem(0, false);
            }
        }
        // Do not clear the stack while a file operation (e.g. multi-select) is in progress
        if(FileStorageFragment.mCurrentFileOperationStatus != FileStorageFragment.FILE_OPERTION_STATUS_COPY && FileStorageFragment.mCurrentFileOperationStatus != FileStorageFragment.FILE_OPERTION_STATUS_MOVE){
            // The stack is restarted only when the fragment's static status is neither copy nor
            // move; onDestroy resets that status to none.
            BackpressedUtil.startActivities();
        }

    }

    /**
     * Asks the storage page to create a new folder.
     */
    private void notifyStoragePageCreateFolder() {
        // Type 4 on the main-to-storage channel asks for a new folder; it is fired by the
        // new-folder icon that cases 2 and 3 put in the select-all slot.
        StoragePageAndMainPageAction creatFolerAction = new StoragePageAndMainPageAction("action_mainpage_notify_storagepage");
        creatFolerAction.setType(4);
        RxBusHelper.get().post("action_mainpage_notify_storagepage", creatFolerAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("page test == " + this + "onDestroy()");
        // Each channel registered in onCreate is unregistered here under the same name.
        RxBusHelper.get().unregister("action_bar_state_change", mEventObservable);
        RxBusHelper.get().unregister("action_file_operation_select_status", mSelectStatusObservable);
        RxBusHelper.get().unregister("action_file_operation_file_selected_counts_changed", mSelectStatusObservable);
        RxBusHelper.get().unregister("action_file_operation_file_all_selected_or_not", mFileAllSelectedObservable);
        RxBusHelper.get().unregister("action_file_operation_fragment_quit_select_status", mFragmentQuitSelectStatusObservable);
        RxBusHelper.get().unregister("action_sdcard_clicked", mSDCardClickedObservable);
        RxBusHelper.get().unregister("action_storagepage_notify_mainpage_change_menu", mStoragePageNotifyMainPageChangeMenuActionObservable);
        RxBusHelper.get().unregister("action_storagepage_notify_mainpage", mStoragePageNotifyMainPageObservable);
        RxBusHelper.get().unregister("action_other_page_notify_storage_operation", mNotifyStorageOperationObservable);
        RxBusHelper.get().unregister("action_file_operation_file_selected_counts_changed", mFileSelectedCountsChangedObservable);
        // These static states outlive the activity, so they are reset here to keep a new instance
        // from seeing a stale copy or move status, which onNewIntent checks.
        FileOperationModelImpl.mCurrentFileOperationState = 0;
        FileStorageFragment.mCurrentFileOperationStatus = FileStorageFragment.FILE_OPERTION_STATUS_NONE;


        destroyAppsNumChangeReceiver();
        JunkManager.getInstance().stopScan();
        BackpressedUtil.clearStack();
        // Below Lollipop the whole process is ended after cleanup, so this step stays last in the
        // method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }


    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is created here, and initView attaches it, so initView depends on initData
        // having run first.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
    }

    @Override
    protected void initView() {
        super.initView();
        mViewDelegate.mIvFileSelectCancel.setSelected(true);
        mViewDelegate.setViewPagerAdapter(mSectionsPagerAdapter);
        // The tabs are linked to the pager only after the adapter is set on it.
        mViewDelegate.setupWithViewPager();
    }

    @Override
    protected void bindEvenListener() {
        // Cancel leaves selection mode on the header first, then posts a cancel action so the
        // pages drop their selection.
        mViewDelegate.setFileSelectCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewDelegate.changeEnterSelectStatus(false, 0);
                FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_cancel_select_file");
                fileOperaionAction.setEnterSelectStatus(false);
                RxBusHelper.get().post("action_file_operation_cancel_select_file", fileOperaionAction);
            }
        });
        mViewDelegate.setSelectAllFilesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state flips before posting. Remove-all carries the clear-all
                // flag and add-all carries the select-all flag, and both keep enterSelectStatus
                // true so the pages stay in selection mode. Cases 2 and 3 of
                // mStoragePageNotifyMainPageEvent can replace this listener.
                if(mViewDelegate.mTvSelectAllFiles.isSelected()) {
                    mViewDelegate.mTvSelectAllFiles.setSelected(false);
                    FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_remove_all");
                    fileOperaionAction.setEnterSelectStatus(true);
                    fileOperaionAction.setClearAllSelectedFiles(true);
                    RxBusHelper.get().post("action_file_operation_remove_all", fileOperaionAction);
                }else{
                    mViewDelegate.mTvSelectAllFiles.setSelected(true);
                    FileOperaionAction fileOperaionAction = new FileOperaionAction("action_file_operation_add_all");
                    fileOperaionAction.setEnterSelectStatus(true);
                    fileOperaionAction.setSelectedAllFiles(true);
                    RxBusHelper.get().post("action_file_operation_add_all", fileOperaionAction);
                }
            }
        });

        mViewDelegate.setViewPagerListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every page change shows the tab layout again, undoing a hide from the toolbar
                // event.
                mViewDelegate.showTabLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open search is closed first. In every case the back press is then forwarded to the
        // storage page as type 1; super.onBackPressed is never called here, so this method does
        // not finish the activity by itself.
        if (mViewDelegate.isSearch()) {
            mViewDelegate.setSearch(false);
            mViewDelegate.activityBack();
        }
        StoragePageAndMainPageAction backpressedAction = new StoragePageAndMainPageAction("action_mainpage_notify_storagepage");
        backpressedAction.setType(1);
        RxBusHelper.get().post("action_mainpage_notify_storagepage", backpressedAction);
    }

    /**
     * The receiver is registered for both package install and removal, which are the two actions
     * appsNumChangeReceiver handles.
     */
    public void registerAppsNumChangeBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        //添加一个名为package的数据模式,不然该BroadcastReceiver还是收不到广播
        myIntentFilter.addDataScheme("package");

        //注册广播
        registerReceiver(appsNumChangeReceiver, myIntentFilter);
    }

    /**
     * This helper does the same as type 10 in mStoragePageNotifyMainPageEvent, but it can be
     * called directly on the activity.
     */
    public void setViewPagerCanScroll(boolean flag) {
        mViewDelegate.mViewpager.setCanScroll(flag);

    }

    public void destroyAppsNumChangeReceiver() {
        unregisterReceiver(appsNumChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics calls are paired, onResume here and onPause below, so each visible
        // period is recorded as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
