/*
 * Scans app cache directories on external storage, driven by a cloud rule engine, and reports each
 * cleanable item through progressListener events. setPackages supplies the package list, without
 * nulls or this app's own package. startTask runs startScan, which derives the scan level and
 * not-cleaned flag from scanFlags, loads running-process models, and calls scanStorage to build
 * one query request per package and block in runScan until the engine finishes. processScanResults
 * turns each query result into CacheInfo items, filters them with shouldInclude, sizes them on
 * disk in processCacheItems and adds the reported ones to resultList. scanFlags, scanType,
 * scannedPaths and packageMap are shared by all these steps, and notifyScanFinished releases the
 * engine at the end of each run.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrobex.spaceplus.cleansdk.app.SpaceApplication;
import com.ralrobex.spaceplus.cleansdk.base.db.cache.ProcessCacheModel;
import com.ralrobex.spaceplus.cleansdk.base.db.cache.dao.ProcessCacheDao;
import com.ralrobex.spaceplus.cleansdk.base.db.cache.dao.ResourceRuleDao;
import com.ralrobex.spaceplus.cleansdk.base.task.BaseTask;
import com.ralrobex.spaceplus.cleansdk.base.task.ProgressState;
import com.ralrobex.spaceplus.cleansdk.base.task.ScanOptions;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskStartListener;
import com.ralrobex.spaceplus.cleansdk.boost.engine.data.ProcessModel;
import com.ralrobex.spaceplus.cleansdk.junk.cloud.CloudQueryManager;
import com.ralrobex.spaceplus.cleansdk.junk.cloud.report.query.QueryReporter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.CacheChecker;
import com.ralrobex.spaceplus.cleansdk.junk.engine.FileCounter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.SpecialCacheHandler;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.ParcelablePathInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.RootCacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.junk.JunkRequest;
import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.CacheDirScanner;
import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.FileScanUtils;
import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.ScanTimeoutMonitor;
import com.ralrobex.spaceplus.cleansdk.util.PathUtils;
import com.ralrobex.spaceplus.cleansdk.util.VersionUtils;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import space.cloud.query.CachePathItem;
import space.cloud.query.CacheQueryRequest;
import space.cloud.query.CacheQueryResult;
import space.cloud.query.ScanEngine;

/**
 * startTask does not return until startScan does, and startScan waits in runScan for the engine
 * for up to five minutes.
 */
public class CacheScanTask extends BaseTask {

    private static final String TAG = CacheScanTask.class.getSimpleName();
    /**
     * Static and not changed anywhere in this class; it gates both the special check and items
     * that carry a file list.
     */
    private static boolean languageEnabled = true;
    private Context context;
    CacheDirScanner dirScanner = new CacheDirScanner();
    private TaskStartListener preScanListener = null;
    private List<PackageInfo> packages = null;
    /**
     * Directory paths already reported in this run. A later non-file item with the same path is
     * skipped, so each directory is reported at most once. Cleared at the start of scanStorage.
     */
    private List<String> scannedPaths = new ArrayList<String>();
    /**
     * The default -1 has every bit set, so startScan keeps scanType 0 and notCleanedFlag 3 unless
     * the flags are set first.
     */
    private int scanFlags = -1;
    private ScanOptions options = null;
    /**
     * Package name to PackageInfo, filled by scanStorage before the query is sent. Results for a
     * package missing from this map are ignored in processScanResults.
     */
    private final HashMap<String, PackageInfo> packageMap = new HashMap<>();
    private ScanProgressHelper progressHelper;
    /**
     * Size of processModels after loadProcessModels; when it is 0, the per-item process lookup is
     * skipped.
     */
    private int runningProcessCount = 0;
    /**
     * Keyed by the process cache key and matched against "packageName:filePath" in
     * processCacheItems.
     */
    private ArrayMap<String, ProcessModel> processModels = new ArrayMap<>();
    private ScanEngine scanner;
    private boolean scanOk;
    /**
     * Package name to standardized paths with their times, read by buildCacheInfo and set to null
     * when a run finishes.
     */
    private Map<String, List<ParcelablePathInfo>> adv2StdPaths = null;
    private RootCallback rootCallback;
    private SpecialCacheHandler specialHandler = new SpecialCacheHandler();

    /**
     * Synchronized list that holds every item handed to processCacheItems for packages whose
     * results had cache items. Cleared at the start of each storage scan.
     */
    private final List<CacheInfo> resultList = Collections.synchronizedList(new LinkedList<CacheInfo>());
    private boolean pending = false;
    /**
     * Stays -1 until startScan sets it to 0, 2, 3 or 4; it drives check state, warnings, filtering
     * and the clean-time logic.
     */
    private int scanType = -1;
    /**
     * Copied into every CacheInfo and RootCacheInfo; startScan replaces it according to scanFlags
     * and options.
     */
    private byte notCleanedFlag = 2;
    private byte resultSource = 0;
    private CacheChecker cacheChecker = new CacheChecker();

    /**
     * Maps the result source 1, 2 or 3 to table type 6, 4 or 5; for example, source 2 gives 4. Any
     * other source gives -1.
     */
    private int mapResultType(CacheQueryResult result) {
        int resultType = -1;
        switch (result.resultSource) {
            case 1:
                resultType = 6;
                break;
            case 2:
                resultType = 4;
                break;
            case 3:
                resultType = 5;
                break;
        }
        return resultType;
    }

    /**
     * Copies one engine path item into a CacheInfo of type SDCACHE. It normalizes the paths, sets
     * the check state and warning from the scan level, and attaches the standardized-path time
     * when one matches.
     */
    private CacheInfo buildCacheInfo(CachePathItem item, PackageInfo info, String language, int tableType, int cleanFlag, int srcType) {
        CacheInfo cacheInfo = new CacheInfo(JunkRequest.EM_JUNK_DATA_TYPE.SDCACHE);
        cacheInfo.setAdv2StdItemFlag(item.adv2Std);
        cacheInfo.setCleanFileFlag(cleanFlag);

        // 设置包相关信息
        cacheInfo.setPackageInfo(info);
        cacheInfo.setAppName(item.langInfo != null ? item.langInfo.name : "");
        // Levels 4 and 1 pre-check every item; otherwise only items with cleanType 1 are checked
        // at first.
        cacheInfo.setCheck(scanType == 4
                || scanType == 1 || item.cleanType == 1);
        cacheInfo.setSrsid(-1);

        // Path types 3, 4, 7 and 8 are file lists: the item is marked as a file and its files are
        // copied into the clean-time list below.
        boolean isFile = (3 == item.pathType
                || 4 == item.pathType || 7 == item.pathType || 8 == item.pathType);
        if (isFile) {
            cacheInfo.setFileType(BaseJunkBean.FileType.File);
        }

        // If normalization throws, the raw engine path is kept so that the item still has a path.
        try {
            String itemPath = PathUtils.normalize(new File(item.path)).getPath();
            cacheInfo.setFilePath(itemPath);
        } catch (Exception ex) {
            cacheInfo.setFilePath(item.path);
        }

        // 垃圾扫描级别
        cacheInfo.setScanType(scanType);
        cacheInfo.setHaveNotCleaned(notCleanedFlag);
        cacheInfo.setPrivacyType(item.privacyType);
        cacheInfo.setInfoType(2);

        // 规则表ID与提示语
        cacheInfo.setWarning(scanType == 4
                || scanType == 1
                || item.cleanType == 1 ? "" : item.cleanType + "");
        cacheInfo.setDescption(item.langInfo != null ? item.langInfo.description : "");
        // signId must parse as a decimal int; otherwise parseInt throws, and nothing in this
        // method catches it.
        cacheInfo.setCacheTableTypeId(tableType, Integer.parseInt(item.signId));
        cacheInfo.setResultSource((byte) srcType);

        cacheInfo.setNeedCheck(item.needCheck);

        // 语言版本
        cacheInfo.setLanguage(language);
        cacheInfo.setDeleteType(item.cleanOperation == 1 ? 1 : 0);

        cacheInfo.setContentType(item.contentType);
        cacheInfo.setCleanTime(item.cleanTime);

        cacheInfo.configIsCanAddToPersonalCleanPlan(item.cleanTime);
        // Only file items carry a list. Each entry is normalized the same way as the main path,
        // with the raw string as the fallback.
        if (isFile) {
            for (int i = 0; i < item.files.length; i++) {
                String filePath;
                try {
                    filePath = PathUtils.normalize(new File(item.files[i])).getPath();
                } catch (Exception ex) {
                    filePath = item.files[i];
                }
                cacheInfo.appendCleanTimeFileList(filePath);
            }
        }

        // 标准化高级添加相应信息
        if (!cacheInfo.isAdv2StdItem()) {
            return cacheInfo;
        }
        if (this.adv2StdPaths == null || this.adv2StdPaths.isEmpty()) {
            return cacheInfo;
        }
        List<ParcelablePathInfo> list = this.adv2StdPaths.get(cacheInfo.getPackageName());
        if (null == list || list.isEmpty()) {
            return cacheInfo;
        }
        String path = cacheInfo.getFilePath();
        for (ParcelablePathInfo pi : list) {
            if (null == pi || !path.equals(pi.path)) {
                continue;
            }
            cacheInfo.setAdv2StdTime(pi.time);
            break;
        }

        return cacheInfo;
    }

    /**
     * Blocks on the engine, then hides progress and always finishes through notifyScanFinished,
     * whether the wait succeeded, timed out or was cancelled.
     */
    private void runScan(TaskControl control, ProgressState state, int packageCount) {
        if (scanner != null) {
            // Waits up to 300000 ms (five minutes). scanOk is true only when the wait returns 0.
            // Cancellation is checked only when a control is given.
            scanOk = (0 == scanner.waitForResult(300000L, true,
                    null == control ? null : new ScanCancelChecker(this, control)));
            if (null != progressHelper) {
                progressHelper.hideProgress();
            }
        }

        notifyScanFinished(control);
    }

    /**
     * Event 2 names the package whose result is being processed.
     */
    private void notifyMessage(String currentPackageName) {
        if (progressListener != null) {
            progressListener.onScanEvent(2, 0, 0, currentPackageName);
        }
    }

    // 统计目录下早于指定天数的媒体文件大小与数量
    public static void querySizeAndCount(String folder, long agoDays, long[] result) {
        if (!TextUtils.isEmpty(folder)) {
            Cursor cursor = null;
            long agoLongSeconds = System.currentTimeMillis() / 1000 - agoDays * 24
                    * 60 * 60;
            // The _data bounds come from PathUtils and limit the string comparison to the range
            // between them.
            folder = PathUtils.getRangeStart(folder);
            String end = PathUtils.getRangeEnd(folder);
            String[] columns = new String[]{"sum(_size)", "count(*)"};
            try {
                cursor = SpaceApplication
                        .getContext()
                        .getContentResolver()
                        .query(MediaStore.Files.getContentUri("external"),
                                columns,
                                "format!=12289 AND date_modified < ? AND _data > ? AND _data < ? and title!='.nomedia'",
                                new String[]{String.valueOf(agoLongSeconds),
                                        folder, end}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            result[0] += cursor.getLong(0);
                            result[1] += cursor.getLong(1);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Sizes and reports the given items, then sends event 6 once for this package result, even
     * when the list is empty.
     */
    private void processPackageCaches(String packageName, TaskControl control,
                                      ArrayList<CacheInfo> resultList) {
        processCacheItems(resultList, control);
        notifyFinished();
    }

    /**
     * For each item, this sets the final check state and scan type, measures it on disk, and
     * reports it with event 3 when it passes the size rules. Items must already be built by
     * buildCacheInfo.
     */
    private void processCacheItems(ArrayList<CacheInfo> cacheItems, TaskControl control) {
        // 资源规则表
        ResourceRuleDao resourceSet = ResourceRuleDao.getInstance();

        long[] size = new long[3];
        FileCounter counter;
        long[] expiredSize = new long[2];

        // 对每个可清理项进行处理
        if (cacheItems != null) {
            for (CacheInfo ci : cacheItems) {

                // Only directories are deduplicated through scannedPaths; file items are always
                // processed.
                if (ci.getFileType() != BaseJunkBean.FileType.File) {
                    if (scannedPaths.contains(ci.getFilePath())) {
                        continue;
                    }
                }
                boolean needClean = false;
                // Clean-time handling applies only at level 4 with a real clean time. For example,
                // cleanTime 30 sets needClean, while 0 or 65535 do not. Otherwise cleanTime is
                // reset to 0, so the later age-based steps treat the item as plain.
                if (scanType == 4 && ci.getCleanTime() > 0 && ci.getCleanTime() != 65535) {
                    needClean = true;
                }
                if (!needClean) {
                    ci.setCleanTime(0);
                }

                String key = ci.getPackageName() + ':' + ci.getFilePath();
                // 正在运行进程进行处理
                if (runningProcessCount > 0 && null != processModels.get(key)) {
                    if (progressListener != null) {
                        ci.getAppName();
                        progressListener.onScanEvent(4, 0, 0, ci);
                    }
                    if ((8 & scanFlags) != 0) {
                        continue;
                    } else {
                        ci.setIgnore(true);
                    }
                }

                // Items without a warning become level 1. Items with one become level 2 of the
                // SDCACHE_ADV type, before the rule table can override the check state.
                ci.setCheck(!ci.isExistWaring());
                if (ci.isCheck()) {
                    ci.setScanType(1);
                } else {
                    ci.setScanType(2);
                    ci.setJunkInfoType(JunkRequest.EM_JUNK_DATA_TYPE.SDCACHE_ADV);
                }

                // For standardized items in levels 4 and 1, the rule table decides, checked when it
                // holds no rule. Otherwise, unless 0x40 is set, the rule is looked up by id, or by path
                // when the id is 0, with the current check state as the default.
                if ((scanType == 4 || scanType == 1)
                        && ci.isAdv2StdItem() && resourceSet != null) {
                    ci.setCheck(resourceSet.isCheckedById(ci.getCacheId(), true));
                } else if ((0x40 & scanFlags) == 0
                        && resourceSet != null) {
                    // 根据资源规则表设置默认选中状态
                    if (ci.getCacheId() != 0) {
                        ci.setCheck(resourceSet.isCheckedById(ci.getCacheId(), ci.isCheck()));
                    } else {
                        ci.setCheck(resourceSet.isCheckedByPath(ci.getFilePath(), ci.isCheck()));
                    }
                }

                // 计算大小
                boolean untouch = false;
                // These arrays are reused for every item and must be reset here. size holds bytes,
                // folders and files. expiredSize holds expired bytes and the expired file count.
                size[0] = 0;
                size[1] = 0;
                size[2] = 0;
                expiredSize[0] = 0;
                expiredSize[1] = 0;
                boolean result = false;
                boolean isFile = ci.getFileType() == BaseJunkBean.FileType.File;
                // Disk sizing needs both flag 1 and flag 4. Without them, result stays false and
                // the item falls through to the temp-file check below.
                if ((1 & scanFlags) != 0) {
                    if ((2 & scanFlags) != 0) {
                    }
                    if ((4 & scanFlags) != 0) {
                        boolean ageBased;
                        counter = null;
                        long[] mediaSize = null;
                        // Directories without flag 0x100 are walked with OldCacheFileCounter,
                        // which also fills the media counts. No limit is set (-1). Files, and all
                        // items when 0x100 is set, use the path-list route instead.
                        if (!isFile && (0x100 & scanFlags) == 0) {
                            ageBased = false;

                            mediaSize = new long[3];
                            counter = new OldCacheFileCounter(this, needClean, ci, expiredSize);
                            counter.setLimit(-1);
                        } else {
                            ageBased = needClean;
                        }

                        // Each item gets its own timeout monitor of 60000 ms tied to control, so
                        // one slow directory cannot hold up the whole scan.
                        ScanTimeoutMonitor timeoutMonitor = new ScanTimeoutMonitor(control, 60000L, 32);
                        long startTime = timeoutMonitor.getStartTime();

                        if (counter != null) {
                            boolean[] untouchOut = new boolean[2];
                            dirScanner.scanDir(ci.getFilePath(), size, timeoutMonitor, counter, mediaSize, null, untouchOut);
                        } else {
                            List<String> pathList = new ArrayList<String>();
                            if (isFile) {
                                pathList.addAll(ci.getCleanTimeFileList());
                                // The file list is copied into pathList before it is cleared,
                                // because the same list is handed to the scan below to collect
                                // results. Clearing it first would leave nothing to scan.
                                if (needClean) {
                                    ci.getCleanTimeFileList().clear();
                                }
                            } else {
                                pathList.add(ci.getFilePath());
                            }
                            scan:
                            {
                                // The age-based route needs needClean and API 11 or higher,
                                // because it queries MediaStore.Files.
                                if (ageBased && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    boolean empty;
                                    if (isFile) {
                                        empty = true;
                                    } else if (CacheDirScanner.checkFileCount(timeoutMonitor, ci.getFilePath(), 10)
                                            && hasRecentMedia(ci.getFilePath(), ci.getCleanTime())) {
                                        empty = false;
                                        querySizeAndCount(ci.getFilePath(), ci.getCleanTime(), expiredSize);
                                    } else {
                                        empty = true;
                                    }
                                    if (empty) {
                                        untouch = FileScanUtils.scanExpiredFiles(pathList, true, needClean,
                                                ci.getCleanTime(), size, expiredSize, timeoutMonitor, isFile ?
                                                        ci.getCleanTimeFileList() : null,
                                                progressListener != null ? new ExpiredScanProgressCallback(this) : null, new ExpiredFileCallback(this, needClean, ci));
                                    } else {
                                        untouch = false;
                                    }
                                    // Leaves the labeled block, so the general scanPaths walk
                                    // below runs only when the age-based route was not taken.
                                    break scan;
                                }
                                boolean[] untouchOut = new boolean[2];
                                untouch = dirScanner.scanPaths(pathList, ci.getFileType(), true, needClean, ci.getCleanTime(), size, expiredSize,
                                        timeoutMonitor, isFile ? ci.getCleanTimeFileList() : null, progressListener != null ? new CacheScanProgressCallback(this) : null,
                                        mediaSize, untouchOut);
                            }
                        }
                        long elapsed = SystemClock.uptimeMillis() - startTime;

                        if (timeoutMonitor.isTimeout()) {
                        }

                        if (progressListener != null) {
                            progressListener.onScanEvent(7, 0, 0, null);
                        }

                        // Counter totals win. A zero count falls back to the scanner's media
                        // array, where index 0 holds videos, 1 images and 2 audio.
                        if (counter != null) {
                            ci.setVideoNum(counter.getVideoCount());
                            if (0 == counter.getVideoCount() && null != mediaSize) {
                                ci.setVideoNum((int) mediaSize[0]);
                            }

                            ci.setImageNum(counter.getImageCount());
                            if (0 == counter.getImageCount() && null != mediaSize) {
                                ci.setImageNum((int) mediaSize[1]);
                            }

                            ci.setAudioNum(counter.getAudioCount());
                            if (0 == counter.getAudioCount() && null != mediaSize) {
                                ci.setAudioNum((int) mediaSize[2]);
                            }

                            ci.addMediaList(counter.getMediaList());
                        }
                        // Marks that sizes were measured, so the size setters below apply only to
                        // measured items.
                        result = true;
                    }
                }

                boolean notEmpty = false;
                // When the item was not measured, it is still reported if scanTempFiles with 3
                // returns false and the listing holds a subdirectory or a non-empty file. For
                // example, a folder with two zero-length files is not reported, and a null listing
                // counts as empty.
                if (!result) {
                    if (!FileScanUtils.scanTempFiles(ci.getFilePath(), 3,
                            new TempFileScanCallback(this, control), null, null)) {
                        notEmpty = true;
                    }

                    if (notEmpty) {
                        File[] fd = FileScanUtils.listFiles(new File(ci.getFilePath()).getPath());
                        if (null != fd) {
                            boolean clean = true;
                            for (File f : fd) {
                                if (f.isDirectory()) {
                                    clean = false;
                                    break;
                                }
                                if (f.length() > 0) {
                                    clean = false;
                                    break;
                                }
                            }

                            notEmpty = !clean;
                        } else {
                            notEmpty = false;
                        }
                    }
                }

                // Clean-time items always stop here and never reach the general size rule below.
                if (needClean) {
                    // Clean-time items are reported only when some expired files were counted
                    // (expiredSize[1] > 0), and either the path is a directory not flagged untouched or
                    // expired bytes were found.
                    if ((!untouch && !isFile || expiredSize[0] > 0) && expiredSize[1] > 0) {
                        if (result) {
                            ci.setSize(expiredSize[0]);
                        }
                        ci.setCacheFileNum(expiredSize[1]);
                        ci.setCacheFolderNum(0);
                        ci.setAppName(ci.getAppName() + " ");
                        if (progressListener != null) {
                            // Paths are recorded for deduplication only when a listener exists, so
                            // without one, duplicate directories are not filtered.
                            scannedPaths.add(ci.getFilePath());
                            progressListener.onScanEvent(3, 0, 0, ci);
                        }
                    }
                    continue;
                }

                // Reported when bytes were found with more than one folder or at least one file,
                // or when the item was not measured but is not empty. For example, size {1000, 1,
                // 0} is not reported, because it has one folder and no files.
                if (size[0] > 0 && (size[1] > 1 || size[2] > 0) || !result && notEmpty) {
                    if (result) {
                        ci.setSize(size[0]);
                    }
                    ci.setCacheFileNum(size[2]);
                    ci.setCacheFolderNum(size[1]);
                    if (progressListener != null) {
                        scannedPaths.add(ci.getFilePath());
                        progressListener.onScanEvent(3, 0, 0, ci);
                    }
                }
            }
        }
    }

    /**
     * Handles a batch of engine results. Results that failed, are empty or are not special only
     * send event 6; the others forward root items to rootCallback and turn cache items into
     * CacheInfo objects. A stop request returns at once, and the remaining packages in the batch
     * send no event.
     */
    void processScanResults(Collection<CacheQueryResult> results, TaskControl control) {
        if (results == null || results.size() == 0) {
            return;
        }

        if (null != control && control.isStopped()) {
            return;
        }

        // Only the first failed result with data status 0 in a batch marks the cloud query as
        // failed; later ones are not reported again.
        boolean firstOk = true;
        for (CacheQueryResult result : results) {
            PackageInfo pkg = packageMap.get(result.request.packageName);
            if (pkg != null) {
                if (firstOk && result.errorCode != 0 && result.data.status == 0) {
                    firstOk = false;
                    QueryReporter.getInstance(CloudQueryManager.getInstance()).setQueryFailed(true);
                }

                notifyMessage(result.request.packageName);
                // The local resultList hides the field of the same name; it collects this
                // package's items before they are copied into the field.
                ArrayList<CacheInfo> resultList = new ArrayList<CacheInfo>();
                // 通过特殊检查机制检测
                boolean special = false;
                // The special check runs only at levels 4 and 0; a positive check lets the result
                // pass the error and status tests below.
                if (languageEnabled
                        && (4 == this.scanType || this.scanType == 0)) {
                    special = specialHandler.check(result, packageMap);
                }

                if (result.errorCode != 0 && !special) {
                    processPackageCaches(result.request.packageName, control, resultList);
                    continue;
                } else if ((result.data.status != 3 || result.data.resultCount == 0) && !special) {
                    processPackageCaches(result.request.packageName, control, resultList);
                    continue;
                } else {
                    // Root items are sent one by one to the callback and are not added to
                    // resultList.
                    if (rootCallback != null) {
                        if (result.data.rootItems != null && !result.data.rootItems.isEmpty()) {
                            for (CachePathItem item : result.data.rootItems) {
                                RootCacheInfo ci = new RootCacheInfo();

                                ci.setPkgName(result.request.packageName);
                                ci.setPath(item.originPath);
                                ci.setCleanType(item.cleanType);
                                ci.setHaveNotCleaned(notCleanedFlag);
                                ci.setResultSource(result.resultSource);
                                ci.setCleanOperation(item.cleanOperation);
                                ci.setPathType(item.pathType);
                                ci.setSignId(item.signId);
                                rootCallback.onRootCache(ci);
                            }
                        }
                    }
                    if (null == result.data.cacheItems || result.data.cacheItems.isEmpty()) {
                        processPackageCaches(result.request.packageName, control, resultList);
                    } else {
                        if (control != null && control.isStopped()) {
                            return;
                        }
                        // The table type is computed once per result, because every item in it
                        // shares the same result source.
                        int resultType = this.mapResultType(result);
                        LinkedList<CacheInfo> list = new LinkedList<CacheInfo>();
                        for (CachePathItem item : result.data.cacheItems) {
                            if (control != null && control.isStopped()) {
                                return;
                            }
                            // 去掉无效路径
                            if (!item.valid) {
                                continue;
                            }
                            boolean hasContent;
                            // Path types 1 and 2 need a non-empty path; every other type needs a
                            // non-empty file list and languageEnabled.
                            if (item.pathType != 1 && item.pathType != 2) {
                                hasContent = languageEnabled && item.files != null && item.files.length != 0;
                            } else {
                                hasContent = !TextUtils.isEmpty(item.path);
                            }
                            if (!hasContent) {
                                continue;
                            }
                            // 扫描级别过滤
                            if (shouldInclude(scanType, item, scanFlags)) {
                                list.add(this.buildCacheInfo(item, pkg, result.language, resultType, item.cleanFileFlag, result.resultSource));
                            }

                        }

                        // Items are sized and reported first, then copied into the shared
                        // synchronized list.
                        resultList.addAll(list);
                        processPackageCaches(result.request.packageName, control, resultList);
                        if (resultList != null && resultList.size() > 0) {
                            this.resultList.addAll(resultList);
                        }

                    }
                }
            }
        }
    }

    /**
     * Decides whether an item belongs to the current scan level; any one matching rule is enough.
     * For example, at level 2 with flags lacking 0x20, a cleanType 2 item with cleanTime 7 is
     * included, while a cleanType 1 item without flag 0x10 that is not standardized is excluded.
     */
    private boolean shouldInclude(int level, CachePathItem item, int flags) {
        if (0 == level) {
            return true;
        }

        if (3 == level
                && (item.cleanType == 1 || item.cleanType == 2)) {
            return true;
        }

        if (2 == item.cleanType
                && ((0x20 & flags) != 0
                || (item.cleanTime > 0 && item.cleanTime != 65535))) {
            return true;
        }

        if (1 == item.cleanType
                && (0x10 & flags) != 0) {
            return true;
        }

        //加入标准化清理项
        if ((1 == level
                || level == 4) && item.adv2Std) {
            return true;
        }

        return false;
    }

    /**
     * Announces the start, then handles an empty package list by finishing at once with events 5
     * and 1 and creating no engine. Otherwise it picks the level and scans storage. It returns
     * true in every case.
     */
    private boolean startScan(final TaskControl control) {
        NLog.i(TAG, "startScan");

        // 通知开始
        if (preScanListener != null) {
            preScanListener.onStart(control);
        }
        if (packages == null || packages.isEmpty()) {
            if (rootCallback != null) {
                rootCallback.onFinished(true);
            }
            if (progressListener != null) {
                progressListener.onScanEvent(5, 0, 0, null);
                progressListener.onScanEvent(1, 0, 0, null);
            }
            return true;
        }

        this.loadProcessModels();

        this.scanType = 0;
        this.notCleanedFlag = 3;

        // Level choice from scanFlags: 0 gives level 3 and flag 4; 0x80 gives level 2 and 20 or
        // 21; 0x90 gives level 4 and 10 or 11; 0xB0 gives level 0 and 3. The same bits 0x10 and
        // 0x20 also widen shouldInclude.
        if ((0x80 & scanFlags) == 0) {
            this.scanType = 3;
            this.notCleanedFlag = 4;
        } else if ((0x10 & scanFlags) == 0) {
            this.scanType = 2;

            this.notCleanedFlag = (byte) (options != null
                    && options.isQuickRootCache() ? 21 : 20);
        } else if ((0x20 & scanFlags) == 0) {
            this.scanType = 4;

            this.notCleanedFlag = (byte) (options != null
                    && options.isRootCache() ? 11 : 10);
        }

        // Event 5 carries the number of packages to be queried.
        if (progressListener != null) {
            progressListener.onScanEvent(5, packages.size(), 0, null);
        }
        this.scanStorage(control);

        return true;
    }

    private void resetState() {
        // Do Nothing
    }

    /**
     * Queries the engine for every package under the external storage root only, then waits for
     * the results in runScan. When an engine already exists, no observer or progress helper is
     * created, state stays null and id stays -1.
     */
    private boolean scanStorage(TaskControl control) {
        int id = -1;
        List<String> paths = new ArrayList<String>();

        // 存储卡
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        ProgressState state = null;
        this.resultList.clear();
        this.scannedPaths.clear();
        // The engine, observer and progress helper are created for each run: the engine is
        // released and dropped when a run finishes.
        if (this.scanner == null) {

            this.scanner = CloudQueryManager.createScanEngine(false);

            state = new ProgressState();
            if (control != null) {
                id = control.addObserver(new ScanObserver(this, state));
            }

            this.progressHelper = new ScanProgressHelper(this, state, control);
        }

        this.scanner.setFirstQuery(this.notCleanedFlag == 1);
        if (this.options != null) {
            this.scanner.setQueryOptions(this.options.getQueryOptions());
        }
        scanner.setDatabaseVersion(VersionUtils.getDatabaseVersion());

        this.scanner.setRootDirs(paths.toArray(new String[paths.size()]));

        this.onRefresh();

        // One request per package, each with the current level. packageMap is filled in the same
        // loop, so every result can find its PackageInfo.
        ArrayList<CacheQueryRequest> requests = new ArrayList<CacheQueryRequest>(packages.size());
        CacheQueryRequest request;
        for (PackageInfo pkg : packages) {
            request = new CacheQueryRequest();
            request.scanType = scanType;
            request.packageName = pkg.packageName;
            requests.add(request);
            this.packageMap.put(request.packageName, pkg);
        }

        // The query result is not checked; success is known only from the wait in runScan.
        if (requests != null && requests.size() > 0) {
            this.scanner.query(requests, this.progressHelper, true, false);
        }
        this.runScan(control, state, requests.size());

        // The observer is removed after runScan returns, so it stays registered for the whole
        // wait.
        if (control != null) {
            control.removeObserver(id);
        }

        return true;
    }

    private void releaseResources() {
    }

    /**
     * Clears running-process data, releases the engine and drops the standardized paths. The
     * second event argument is 1 only when the control status is STATUS_STOPPED.
     */
    private void notifyScanFinished(TaskControl control) {

        this.processModels.clear();
        if (rootCallback != null) {
            rootCallback.onFinished(true);
        }

        if (this.progressListener != null) {
            this.progressListener.onScanEvent(1, null != control && control.getStatus() == TaskControl.STATUS_STOPPED ? 1 : 0, 0, null);
        }

        // Setting the engine to null makes the next scanStorage create a new engine, observer and
        // progress helper.
        this.scanner.release();
        this.scanner = null;
        this.adv2StdPaths = null;
    }

    /**
     * Reloads the cached process models. Entries with empty keys are skipped and duplicate keys
     * collapse, so the count is the number of distinct keys. A null list leaves the count at 0.
     */
    private void loadProcessModels() {
        this.runningProcessCount = 0;
        this.processModels.clear();
        // 扫描进程
        final List<ProcessCacheModel> processes = ProcessCacheDao.getInstance().getProcessModels();
        if (null != processes) {
            for (ProcessModel process : processes) {
                if (!TextUtils.isEmpty(process.getCacheKey())) {
                    this.processModels.put(process.getCacheKey(), process);
                }
            }

            this.runningProcessCount = this.processModels.size();
        }
    }

    private void onRefresh() {

    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void setResultSource(byte resultSource) {
        this.resultSource = resultSource;
    }

    public void setScanFlags(int scanFlags) {
        this.scanFlags = scanFlags;
    }

    public void setOptions(ScanOptions options) {
        this.options = options;
    }

    public void setPreScanListener(TaskStartListener preScanListener) {
        this.preScanListener = preScanListener;
    }

    public void setRootCallback(RootCallback rootCallback) {
        this.rootCallback = rootCallback;
    }

    /**
     * Stores a new list without null entries and this app's own package. A null argument gives an
     * empty list, which makes startScan finish at once.
     */
    public void setPackages(List<PackageInfo> pkgs) {
        String selfPkgName = SpaceApplication.getContext().getPackageName();
        List<PackageInfo> newPkgs = new ArrayList<PackageInfo>();
        if (pkgs != null) {
            for (PackageInfo pkg : pkgs) {
                if (null == pkg) {
                    continue;
                }

                if (pkg.packageName.equals(selfPkgName)) {
                    continue;
                }

                newPkgs.add(pkg);
            }
        }

        this.packages = newPkgs;
    }

    /**
     * Runs the scan on the calling thread and returns startScan's result, which is true in every
     * case.
     */
    @Override
    public boolean startTask(TaskControl control) {
        this.context = SpaceApplication.getContext();

        this.resetState();
        boolean ok = this.startScan(control);
        this.releaseResources();
        return ok;
    }

    private void notifyFinished() {
        if (this.progressListener != null) {
            this.progressListener.onScanEvent(6, 0, 0, null);
        }
    }

    /**
     * Turns on the handler that lets special results pass in processScanResults at levels 4 and 0.
     */
    public void enableSpecialCheck() {
        specialHandler.setEnabled(true);
    }

    // 目录下是否有指定天数内修改的媒体文件
    public static boolean hasRecentMedia(String folder, long agoDays) {
        if (!TextUtils.isEmpty(folder)) {
            Cursor cursor = null;
            long agoLongSeconds = System.currentTimeMillis() / 1000 - agoDays * 24
                    * 60 * 60;
            folder = PathUtils.getRangeStart(folder);
            String end = PathUtils.getRangeEnd(folder);
            String[] columns = new String[]{"count(*)"};
            try {
                cursor = SpaceApplication
                        .getContext()
                        .getContentResolver()
                        .query(MediaStore.Files.getContentUri("external"),
                                columns,
                                "format!=12289 AND date_modified >= ? AND _data > ? AND _data < ? and title!='.nomedia'",
                                new String[]{String.valueOf(agoLongSeconds),
                                        folder, end}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            if (cursor.getLong(0) > 0) {
                                return true;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return false;
    }
}
