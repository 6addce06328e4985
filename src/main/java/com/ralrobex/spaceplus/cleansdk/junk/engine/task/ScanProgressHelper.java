/*
 * Passes rule-service results on to CacheScanTask.processScanResults. The stopped and hidden flags
 * on the shared ProgressState act as gates.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.ProgressState;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;

import java.util.Collection;

import space.cloud.query.CacheQueryResult;
import space.cloud.query.ScanEngine;

/**
 * Hands the rule service's results to the scan, until the scan stopped or stopped waiting.
 */
class ScanProgressHelper implements ScanEngine.QueryCallback {
    private final CacheScanTask mTask;
    private final ProgressState mState;
    private final TaskControl mControl;

    ScanProgressHelper(CacheScanTask task, ProgressState state, TaskControl control) {
        mTask = task;
        mState = state;
        mControl = control;
    }

    @Override
    public void onQueryResult(Collection<CacheQueryResult> results) {
        // Results that arrive while stopped or hidden are dropped, not queued.
        if (!mState.stopped && !mState.hidden) {
            mTask.processScanResults(results, mControl);
        }
    }

    void hideProgress() {
        // This is one-way: nothing here clears hidden, so later results are dropped for good.
        mState.hidden = true;
    }
}
