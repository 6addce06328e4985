/*
 * A lazily created process-wide singleton holding one volatile failure flag; getInstance ignores
 * its manager argument, so every caller gets the same reporter and sees the last value set.
 */
package com.ralrobex.spaceplus.cleansdk.junk.cloud.report.query;

import com.ralrobex.spaceplus.cleansdk.junk.cloud.CloudQueryManager;

/**
 * Records whether a query to the cache-rule service failed.
 */
public class QueryReporter {
    private static QueryReporter sInstance;
    private volatile boolean mQueryFailed;

    public static synchronized QueryReporter getInstance(CloudQueryManager manager) {
        if (sInstance == null) {
            sInstance = new QueryReporter();
        }
        return sInstance;
    }

    public void setQueryFailed(boolean failed) {
        mQueryFailed = failed;
    }

    public boolean isQueryFailed() {
        return mQueryFailed;
    }
}
