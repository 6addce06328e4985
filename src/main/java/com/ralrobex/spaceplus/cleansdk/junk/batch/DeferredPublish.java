/*
 * Freezes the arguments of one deliver call so it can run later on another thread; the
 * AtomicInteger is shared by reference, so its count reflects updates made elsewhere.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Delivers items to the processor's onBatchReady on the delivery queue.
 */
class DeferredPublish implements Runnable {
    private final BatchProcessor mOwner;
    private final Object mData;
    private final AtomicInteger mProgress;
    private final Collection mItems;
    private final int mTotal;
    private final int mScenario;

    DeferredPublish(BatchProcessor owner, Object data, AtomicInteger progress, Collection items, int total, int scenario) {
        mOwner = owner;
        mData = data;
        mProgress = progress;
        mItems = items;
        mTotal = total;
        mScenario = scenario;
    }

    @Override
    public void run() {
        // The third argument is always true for a deferred delivery.
        mOwner.deliver(mItems, mData, true, mScenario, mTotal, mProgress);
    }
}
