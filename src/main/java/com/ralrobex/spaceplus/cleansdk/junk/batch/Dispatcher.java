/*
 * Creates each queue's executor on the first post to that number and keeps it until shutdown; post
 * always returns true.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread queues of a BatchProcessor: queue 1 (deliveries) runs its work in order on one thread;
 * every other queue (workers) runs its work on as many threads as it needs.
 */
public class Dispatcher {
    private final Map<Integer, ExecutorService> mQueues = new HashMap<>();

    public synchronized boolean post(int queue, Runnable work) {
        ExecutorService executor = mQueues.get(queue);
        if (executor == null) {
            // Any other number, such as 0 or 7, gets its own pool that reuses idle threads and
            // adds more when all are busy.
            executor = queue == 1 ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
            mQueues.put(queue, executor);
        }
        executor.execute(work);
        return true;
    }

    /**
     * Work already queued still runs; a later post to the same number creates a fresh executor.
     */
    public synchronized void shutdown() {
        for (ExecutorService executor : mQueues.values()) {
            executor.shutdown();
        }
        mQueues.clear();
    }
}
