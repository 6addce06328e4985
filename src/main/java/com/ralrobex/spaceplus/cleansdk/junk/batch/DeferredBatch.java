/*
 * Freezes the arguments of one processItems call at construction so the call can run later, on
 * whatever thread executes this Runnable.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import java.util.Collection;

/**
 * Runs a submitted collection through the processor on the delivery queue.
 */
class DeferredBatch implements Runnable {
    private final BatchProcessor mOwner;
    private final Collection mItems;
    private final Object mCallback;
    private final boolean mCompress;
    private final boolean mSkipPrepare;
    private final boolean mDirect;
    private final int mScenario;

    DeferredBatch(BatchProcessor owner, Collection items, Object callback, boolean compress, boolean skipPrepare,
                  boolean direct, int scenario) {
        mOwner = owner;
        mItems = items;
        mCallback = callback;
        mCompress = compress;
        mSkipPrepare = skipPrepare;
        mDirect = direct;
        mScenario = scenario;
    }

    @Override
    public void run() {
        // The collection is held by reference, so changes the caller makes to it before this runs
        // are seen by processItems.
        mOwner.processItems(mItems, mCallback, mCompress, mSkipPrepare, mDirect, mScenario);
    }
}
