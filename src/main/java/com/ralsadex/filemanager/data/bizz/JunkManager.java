/*
 * Runs one cache scan at a time on a worker thread, collecting the reported cache items per
 * package and passing progress to the listeners. The TaskControl of the latest scan is the token
 * that lets its queued events through, so stopScan or a new startScan silences an older scan at
 * once. The last scan's models stay here for JunkScanDataManager and for startClean. Since they
 * are only filled when a scan ends, startClean cleans nothing before onScanEnd. Fields are
 * volatile because worker threads write what the main thread reads.
 */
package com.ralsadex.filemanager.data.bizz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskProgressListener;
import com.ralrobex.spaceplus.cleansdk.junk.cleanmgr.CleanCallback;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.APKModel;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;
import com.ralrobex.spaceplus.cleansdk.junk.engine.junk.JunkEngineImpl;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.CacheScanTask;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.ui.activity.CleanJunkScanCompleteActivity;
import com.ralsadex.filemanager.utils.BackpressedUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Front end of the clean SDK for the junk screens: scans the installed apps' caches, cleans the
 * checked items and keeps the state the screens share. Every callback is posted to the main
 * looper and reaches every registered listener; only a scan reports onScanEnd or onNeedNotClean.
 */
public class JunkManager {
    private static final String TAG = "JunkManager";
    private static JunkManager sInstance;

    /**
     * Copy-on-write, so a listener may unregister itself from inside a callback while the list is
     * being walked.
     */
    private final List<CleanCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The running scan's control; a scan whose control is no longer this one reports nothing. */
    private volatile TaskControl mScanControl;
    private volatile List<JunkModel> mScanModels = new ArrayList<>();
    private volatile long mCleanEndDataSize;
    private volatile long mCleanEndTimeMills;
    private volatile boolean mIsShowScanDialog;

    private interface Event {
        void send(CleanCallback callback);
    }

    /**
     * Created lazily under the class lock; all screens share this one instance and its scan state.
     */
    public static synchronized JunkManager getInstance() {
        if (sInstance == null) {
            sInstance = new JunkManager();
        }
        return sInstance;
    }

    public void register(CleanCallback callback) {
        // Registering the same listener twice keeps one entry, so the listener gets each event
        // once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregister(CleanCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Posts the event to every listener while the scan of that control is the current one.
     */
    private void post(final TaskControl control, final Event event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the event runs, not when it is posted, so events
                // still queued after the scan was stopped or replaced are dropped.
                if (control != mScanControl) {
                    return;
                }
                for (CleanCallback callback : mCallbacks) {
                    event.send(callback);
                }
            }
        });
    }

    /**
     * Scans the caches of the installed packages on a worker thread.
     */
    public void startScan() {
        // Stopping first cancels any older scan and clears the old models. The new control is set
        // before the thread starts, so the first event of this scan already passes the check in
        // post.
        stopScan();
        mIsShowScanDialog = false;
        final TaskControl control = new TaskControl();
        mScanControl = control;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(control);
            }
        }, TAG).start();
    }

    private void scan(final TaskControl control) {
        Context context = BaseApplication.getContext();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        final Map<String, JunkModel> models = new LinkedHashMap<>();
        final long[] sizes = new long[3]; // total, checked, checked count
        final int[] packagesDone = {0};
        // The task leaves this app out and reports the count it scans in its first event.
        final int[] packageCount = {1};
        CacheScanTask task = new CacheScanTask();
        task.setPackages(packages);
        task.setProgressListener(new TaskProgressListener() {
            @Override
            public void onScanEvent(int what, int arg1, int arg2, Object obj) {
                // Event 5 carries the package count in arg1; keeping it at least 1 stops the
                // progress division below from dividing by zero.
                if (what == 5) {
                    packageCount[0] = Math.max(1, arg1);
                    post(control, new Event() {
                        public void send(CleanCallback cb) {
                            cb.onScanStart();
                        }
                    });
                } else if (what == 3) {
                    // One model per package, created on its first cache item and kept in
                    // first-seen order by the LinkedHashMap. Every item adds to the total, and
                    // checked items also add to the checked size and count.
                    final CacheInfo info = (CacheInfo) obj;
                    JunkModel model = models.get(info.getPackageName());
                    if (model == null) {
                        model = new JunkModel(new APKModel(0, null, info.getPackageName()));
                        models.put(info.getPackageName(), model);
                    }
                    model.getCacheInfoList().add(info);
                    sizes[0] += info.getSize();
                    if (info.isCheck()) {
                        sizes[1] += info.getSize();
                        sizes[2]++;
                    }
                    // The checked size is copied now, because sizes keeps growing before the
                    // posted event runs.
                    final long checked = sizes[1];
                    post(control, new Event() {
                        public void send(CleanCallback cb) {
                            cb.onScanNewDir(info.getFilePath());
                            cb.onUpdateCheckedSize(checked);
                        }
                    });
                } else if (what == 6) {
                    // Integer percent of packages done, capped at 100: with 40 packages the 10th
                    // event gives 10 * 100 / 40 = 25.
                    final int progress = Math.min(100, ++packagesDone[0] * 100 / packageCount[0]);
                    post(control, new Event() {
                        public void send(CleanCallback cb) {
                            cb.onScanProgress(progress);
                        }
                    });
                }
            }
        });
        task.startTask(control);
        // A scan stopped or replaced while it ran leaves the shared models and the listeners
        // alone.
        if (control != mScanControl) {
            return;
        }
        final List<JunkModel> modelList = new ArrayList<>(models.values());
        // Stored before the end event is posted, so a listener that builds the detail list on
        // onScanEnd reads this scan's models.
        mScanModels = modelList;
        final long total = sizes[0], checked = sizes[1], count = sizes[2];
        Logger.i("junk scan end: " + modelList.size() + " apps, " + total + " bytes");
        post(control, new Event() {
            public void send(CleanCallback cb) {
                // An empty result reports onNeedNotClean instead of onScanEnd, and onScanEnd
                // always gets needUpGrade false.
                if (modelList.isEmpty()) {
                    cb.onNeedNotClean();
                } else {
                    cb.onScanEnd(false, modelList, total, checked, count);
                }
            }
        });
        // Posted after the end event on the same looper, so it runs once the listeners have had
        // onScanEnd. The dialog flag is read at that point, and the checked size goes to the new
        // screen as the mCleanResult extra.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The user hid the scan dialog: the found junk is offered in a dialog of its own.
                if (control == mScanControl && mIsShowScanDialog && !modelList.isEmpty()) {
                    GlobalConstants.getInstance().setJunkCompleteExsit(true);
                    Intent intent = new Intent(BaseApplication.getContext(), CleanJunkScanCompleteActivity.class);
                    intent.putExtra("mCleanResult", checked);
                    BackpressedUtil.startActivity(intent);
                }
            }
        });
    }

    /**
     * Cancels a running scan and drops the last result. Reports nothing.
     */
    public void stopScan() {
        TaskControl control = mScanControl;
        // Cleared before stopping, so anything the old scan still posts is dropped.
        mScanControl = null;
        if (control != null) {
            control.stop();
        }
        // A later startClean without a new scan then finds nothing to clean.
        mScanModels = new ArrayList<>();
    }

    List<JunkModel> getScanModels() {
        return mScanModels;
    }

    /**
     * Deletes the checked items of the last scan through the clean engine on a worker thread. The
     * engine reports on the main looper; its start and finish reach every listener.
     */
    public void startClean() {
        final List<JunkCleanItemInfo> items = new ArrayList<>();
        // Reads each item's checked flag now, not as it was when the scan ended.
        for (JunkModel model : mScanModels) {
            for (CacheInfo info : model.getCacheInfoList()) {
                if (info.isCheck()) {
                    items.add(new JunkCleanItemInfo(info));
                }
            }
        }
        final JunkEngineImpl engine = new JunkEngineImpl(new JunkEngineImpl.CleanListener() {
            @Override
            public void onCleanStart(int itemCount) {
                // Unlike scan events, these go straight to the listeners with no control check, so
                // a scan started in the meantime does not silence them.
                for (CleanCallback callback : mCallbacks) {
                    callback.onCleanStart();
                }
            }

            @Override
            public void onFileCleaned(String path) {
            }

            @Override
            public void onItemCleaned(JunkCleanItemInfo item) {
            }

            @Override
            public void onCleanFinish(long cleanedBytes) {
                // Set before onCleanEnd, so listeners that read getCleanEndTimeMills see the time
                // of this clean.
                mCleanEndTimeMills = System.currentTimeMillis();
                for (CleanCallback callback : mCallbacks) {
                    callback.onCleanEnd(cleanedBytes);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.startClean(items);
            }
        }, TAG).start();
    }

    public long getCleanEndTimeMills() {
        return mCleanEndTimeMills;
    }

    /**
     * Only kept here for the screens; this setter is the only thing in the class that writes it.
     */
    public void setCleanEndDataSize(long size) {
        mCleanEndDataSize = size;
    }

    public long getCleanEndDataSize() {
        return mCleanEndDataSize;
    }

    public void setIsShowScanDialog(boolean isShow) {
        mIsShowScanDialog = isShow;
    }

    public boolean IsShowScanDialog() {
        return mIsShowScanDialog;
    }
}
