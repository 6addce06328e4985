package space.cloud.query;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the cloud cache-rule query engine (the cloud service and its local rule DB), which
 * cannot be had. It answers each package's query from the files present: the package's standard
 * cache folder, Android/data/&lt;pkg&gt;/cache, under each root dir. The answers reach the callback one
 * request at a time, on one worker thread. After release() the engine can be queried again.
 */
public class ScanEngine {

    public interface QueryCallback {
        void onQueryResult(Collection<CacheQueryResult> results);
    }

    public interface StopChecker {
        boolean isStopped();
    }

    private String[] mRootDirs = new String[0];
    private QueryOptions mOptions;
    private ExecutorService mWorker;
    private AtomicInteger mPending = new AtomicInteger();

    public void setFirstQuery(boolean firstQuery) {
        // The answers come from storage, so a first query is answered like any other.
    }

    public void setQueryOptions(QueryOptions options) {
        mOptions = options;
    }

    public void setDatabaseVersion(String version) {
        // No local rule DB to check against.
    }

    public void setRootDirs(String[] rootDirs) {
        mRootDirs = rootDirs != null ? rootDirs : new String[0];
    }

    public synchronized boolean query(Collection<CacheQueryRequest> requests, final QueryCallback callback,
                                      boolean unusedA, boolean unusedB) {
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
        final AtomicInteger pending = mPending;
        final String[] roots = mRootDirs;
        for (final CacheQueryRequest request : requests) {
            pending.incrementAndGet();
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onQueryResult(Collections.singletonList(answer(request, roots)));
                    } finally {
                        pending.decrementAndGet();
                    }
                }
            });
        }
        return true;
    }

    private CacheQueryResult answer(CacheQueryRequest request, String[] roots) {
        CacheQueryResult result = new CacheQueryResult();
        result.request = request;
        result.resultSource = 1;
        result.language = mOptions != null && mOptions.language != null ? mOptions.language
                : Locale.getDefault().getLanguage();
        for (String root : roots) {
            File dir = new File(root, "Android/data/" + request.packageName + "/cache");
            if (!dir.isDirectory()) {
                continue;
            }
            CachePathItem item = new CachePathItem();
            item.valid = true;
            item.pathType = 1;
            item.path = dir.getAbsolutePath();
            item.originPath = "Android/data/" + request.packageName + "/cache";
            item.cleanType = 1;
            item.signId = String.valueOf(item.path.hashCode() & 0x7fffffff);
            item.langInfo = new CachePathItem.LangInfo();
            item.langInfo.name = request.packageName;
            item.langInfo.description = "cache";
            result.data.cacheItems.add(item);
        }
        result.data.status = 3;
        result.data.resultCount = result.data.cacheItems.size();
        return result;
    }

    /**
     * Blocks until every answer was delivered: 0, or 1 on timeout, 2 when stopped, 3 when interrupted.
     */
    public int waitForResult(long timeoutMs, boolean unused, StopChecker checker) {
        AtomicInteger pending = mPending;
        long end = System.currentTimeMillis() + timeoutMs;
        while (pending.get() > 0) {
            if (checker != null && checker.isStopped()) {
                return 2;
            }
            if (System.currentTimeMillis() >= end) {
                return 1;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return 3;
            }
        }
        return 0;
    }

    public synchronized void release() {
        if (mWorker != null) {
            mWorker.shutdownNow();
            mWorker = null;
        }
        mPending = new AtomicInteger();
    }
}
