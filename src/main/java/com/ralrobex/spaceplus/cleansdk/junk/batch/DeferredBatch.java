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
    private final boolean mAscending;
    private final boolean mDedup;
    private final int mPrior;

    DeferredBatch(BatchProcessor owner, Collection items, Object callback, boolean compress, boolean ascending,
                  boolean dedup, int prior) {
        mOwner = owner;
        mItems = items;
        mCallback = callback;
        mCompress = compress;
        mAscending = ascending;
        mDedup = dedup;
        mPrior = prior;
    }

    @Override
    public void run() {
        mOwner.processItems(mItems, mCallback, mCompress, mAscending, mDedup, mPrior);
    }
}
