/*
 * Runs one batch of accepted items through the owner's processBatch under an optional limiter
 * token, updates the owner's failure counters, and then sends the items back through the owner's
 * deliver.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import space.base.thread.LimiterToken;
import space.base.util.state.RecoveryState;

/**
 * 工人
 */
 class BatchWorker implements Runnable {


    final BatchProcessor owner;
    final int mode;
    final Collection items;
    final Object callback;
    final int totalSize;
    final AtomicInteger progress;

    BatchWorker(BatchProcessor owner, int mode, Collection items, Object callback, int totalSize, AtomicInteger progress) {
        this.owner = owner;
        this.mode = mode;
        this.items = items;
        this.callback = callback;
        this.totalSize = totalSize;
        this.progress = progress;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        boolean success;

        LimiterToken token = null;
        try {
            if (owner.limiter != null) {
                 // Holds a limiter slot for the duration of processBatch; the finally releases it
                 // even if processBatch throws, in which case nothing below runs.
                 token = owner.limiter.acquire();
            }
            success = this.owner.processBatch(this.mode, this.items, this.callback);
        } finally {
            if (owner.limiter != null) {
                owner.limiter.release(token);
            }
        }

        long end = System.currentTimeMillis();
        // A failed batch still goes to deliver below, so progress counting does not depend on
        // success.
        if (!success) {
            boolean retryable = RecoveryState.isRecoverable(this.owner.context);
            this.owner.failedCount.addAndGet(this.items.size());
            if (retryable) {
                this.owner.recoverableCount.addAndGet(this.items.size());
            }
        }

        // direct is false, so delivery is posted to the dispatcher instead of running here.
        this.owner.deliver(this.items, this.callback, false, this.mode, this.totalSize, this.progress);
        // Measured before deliver, so only processBatch and limiter wait count.
        owner.totalCostMs.addAndGet((int) (end - start));
    }
}
