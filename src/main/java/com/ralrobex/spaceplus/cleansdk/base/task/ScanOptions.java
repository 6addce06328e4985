/*
 * Holds three values fixed at construction, two root-cache flags and the query options, and
 * neither checks nor changes them, so queryOptions may be null.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

import space.cloud.query.QueryOptions;

public class ScanOptions {
    private final boolean mQuickRootCache;
    private final boolean mRootCache;
    private final QueryOptions mQueryOptions;

    public ScanOptions(boolean quickRootCache, boolean rootCache, QueryOptions queryOptions) {
        mQuickRootCache = quickRootCache;
        mRootCache = rootCache;
        mQueryOptions = queryOptions;
    }

    public boolean isQuickRootCache() {
        return mQuickRootCache;
    }

    public boolean isRootCache() {
        return mRootCache;
    }

    public QueryOptions getQueryOptions() {
        return mQueryOptions;
    }
}
