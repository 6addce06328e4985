/*
 * Splits a collection of items into batches and hands them to subclass hooks, either on the
 * calling thread or through a dispatcher. submitWithOptions picks the path, and processItems sorts
 * items: rejected items are delivered to onBatchReady, and accepted items are grouped and posted
 * as BatchWorker tasks that call processBatch. All batches from one processItems call share one
 * progress counter and total, so a delivery can tell when the whole collection is done.
 * setDispatcher must be called before any submission, and an optional limiter moves extra items
 * into a single queued batch when busy.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import space.base.thread.ConcurrencyLimiter;

public abstract class BatchProcessor<DATA_TYPE, CALLBACK_TYPE> {
    private static final String TAG = BatchLogger.class.getSimpleName();
    /**
     * Set by setDispatcher; deliver, enqueueDeferred and the compress path of submitWithOptions
     * all post to it, so it must be set before any submission.
     */
    private Dispatcher dispatcher;
    Context context;

    /**
     * 是否已经注册过回调方式
     */
    private boolean hasDispatcher = false;

    /**
     * 最多允许直接批处理的条目数, 超过后放入队列中处理.
     */
    private int maxDirectCount = 1024;
    /**
     * 直接处理列表中最多允许达到 batchSize, 一般为 32.
     */
    private int batchSize = 32;

    /**
     * Only used when compress is false, as the point at which rejected items are delivered early.
     */
    private int flushSize = 16;

    /**
     * Added to by BatchWorker after each processBatch call with that call's run time in
     * milliseconds; clearCounters sets it back to 0.
     */
    AtomicInteger totalCostMs = new AtomicInteger();

    private AtomicInteger receivedCount = new AtomicInteger();

    /**
     * Counts items handed to BatchWorker tasks, including those posted after the loop.
     */
    private AtomicInteger queuedCount = new AtomicInteger();

    /**
     * Both counters are raised by BatchWorker by the size of a failed batch; recoverableCount only
     * when RecoveryState reports the context as recoverable.
     */
    public AtomicInteger failedCount = new AtomicInteger(0);

    public AtomicInteger recoverableCount = new AtomicInteger(0);

    /**
     * Set when the callback is found cancelled before or during processing; only clearCounters
     * sets it back to false.
     */
    boolean aborted;
    long lastProcessTime;

    /**
     * When false, the local list of accepted items is emptied after a copy of it has been posted.
     */
    private boolean retainItems = false;

    /**
     * Read by isBusy here and by BatchWorker, which holds a token from it around processBatch.
     */
    ConcurrencyLimiter limiter;


    public BatchProcessor(Context context) {
        this.context = context;
    }

    public BatchProcessor(Context context, boolean retainItems) {
        this.context = context;
        this.retainItems = retainItems;
    }

    /**
     * 发送给回调
     *
     * @param items    待发送的数据
     * @param data     callback
     * @param direct   是否直接发送
     * @param scenario
     * @param total    数据总数
     * @param progress 已发送的数量
     */
    void deliver(Collection<DATA_TYPE> items, CALLBACK_TYPE data, boolean direct, int scenario, int total, AtomicInteger progress) {
        // A cancelled callback drops the items without updating progress.
        if (!isCancelled(data)) {
            if (direct) { //直接发送
                // progress is shared by every delivery of one processItems call, so with a total
                // of 40 a first delivery of 32 gives done 32 and completed false, and a later one
                // of 8 gives 40 and completed true.
                int done = progress.addAndGet(items.size());
                boolean completed = (done >= total);
                onBatchReady(items, data, completed, scenario, total, done);
                lastProcessTime = System.currentTimeMillis();
            } else { //延迟发送
                // Posted with code 1 as a DeferredPublish carrying the same progress and total.
                dispatcher.post(1, new DeferredPublish(this, data, progress, items, total, scenario));
            }
        }
    }

    /**
     * Counts the items as queued and posts one BatchWorker with code 2; always returns true.
     */
    private boolean enqueueDeferred(Collection<DATA_TYPE> items, CALLBACK_TYPE data, int scenario, int total, AtomicInteger progress) {
        queuedCount.addAndGet(items.size());
        dispatcher.post(2, new BatchWorker(this, scenario, items, data, total, progress));
        return true;
    }

    /**
     * Returns false only when the callback is already cancelled on entry; a cancellation found
     * later still returns true after setting aborted.
     */
    final boolean processItems(Collection<DATA_TYPE> items, CALLBACK_TYPE data, boolean compress, boolean skipPrepare, boolean direct, int scenario) {
        if (!isCancelled(data)) {
            receivedCount.addAndGet(items.size());
            int total = items.size();
            // One counter for this call, passed to every batch so completion is judged against
            // this call's total.
            AtomicInteger progress = new AtomicInteger();
            LinkedList<DATA_TYPE> deferredItems = null;
            LinkedList<DATA_TYPE> directItems = null;
            LinkedList<DATA_TYPE> queuedItems = null;
            int dispatchCount = 0;
            if (!skipPrepare) {
                prepareBatch(scenario, items, data);
            }

            Iterator<DATA_TYPE> iterator = items.iterator();

            while (iterator.hasNext()) {
                DATA_TYPE item = iterator.next();
                // Checked per item so a cancellation stops sorting at once; items already posted
                // are not recalled.
                if (isCancelled(data)) {
                    aborted = true;
                    break;
                }
                if (!skipPrepare && !acceptItem(item, data)) {
                    if (deferredItems == null) {
                        deferredItems = new LinkedList<>();
                    }

                    deferredItems.add(item);
                    // When compress is false, rejected items are flushed every flushSize
                    // (16). Otherwise they pile up and go out once after the loop.
                    if (!compress && deferredItems.size() >= flushSize) {
                        deliver(deferredItems, data, direct, scenario, total, progress);
                        deferredItems = null;
                    }
                } else {

                    if (directItems == null) {
                        directItems = new LinkedList<>();
                    }
                    //添加到队列中尽快刷新
                    if (dispatchCount < maxDirectCount && !isBusy()) {
                        directItems.add(item);
                        dispatchCount++;
                    } else {//在队列中处理
                        // Once dispatchCount reaches maxDirectCount (1024), or the limiter reports
                        // busy, items go here and are posted together as one batch after the loop,
                        // whatever its size.
                        if (queuedItems == null) {
                            queuedItems = new LinkedList<>();
                        }
                        queuedItems.add(item);
                    }
                    // 达到了 batchSize 批处理数 就直接创建一批处理
                    if (directItems.size() >= batchSize) {
                        // A copy is posted so the list can be cleared here without touching the
                        // batch; with 70 accepted items and no busy limiter, batches of 32 and 32
                        // are posted here and 6 after the loop.
                        enqueueDeferred(new LinkedList<>(directItems), data, scenario, total, progress);
                        if (!retainItems) {
                            if (directItems != null && directItems.size() > 0) {
                                directItems.clear();
                            }
                        }
                        directItems = null;
                    }
                }
            }
            // Leftover batches are only posted if the callback is still live after the loop.
            if (!isCancelled(data)) {
                if (directItems != null && directItems.size() > 0) {
                    enqueueDeferred(new LinkedList<>(directItems), data, scenario, total, progress);
                }
                if (queuedItems != null) {
                    enqueueDeferred(queuedItems, data, scenario, total, progress);
                }
                if (!retainItems) {
                    if (directItems != null && directItems.size() > 0) {
                        directItems.clear();
                    }
                }
                // Rejected items are delivered last; with compress false and 40 rejected items,
                // deliveries of 16 and 16 happen in the loop and this one carries 8.
                if (deferredItems != null) {
                    deliver(deferredItems, data, direct, scenario, total, progress);
                }
            } else if (!aborted) {
                aborted = true;
            }

            // Returned whether or not the loop was cut short by cancellation.
            return true;
        } else {
            aborted = true;
            return false;
        }
    }

    /**
     * 控制线程池分批大小
     * 如果是当前线程繁忙, 那就把任务放入到队列中
     */
    private boolean isBusy() {
        // Without a limiter the processor is never busy, so only maxDirectCount moves items to the
        // queued batch.
        return this.limiter != null ? this.limiter.isBusy() : false;
    }

    /**
     * Clearing the flag lets the next setDispatcher call replace the dispatcher, which is kept
     * until then.
     */
    public synchronized void reset() {
        this.clearCounters();
        if (this.hasDispatcher) {
            this.hasDispatcher = false;
        }
    }

    /**
     * Called once per processItems call before sorting, unless skipPrepare is true; its result is
     * ignored.
     */
    protected abstract boolean prepareBatch(int scenario, Collection<DATA_TYPE> dataList, CALLBACK_TYPE data);

    /**
     * Receives rejected items with the running progress and whether it has reached the total.
     */
    protected abstract void onBatchReady(Collection<DATA_TYPE> dataList, CALLBACK_TYPE data, boolean completed, int scenario, int total, int progress);


    public void setLimiter(ConcurrencyLimiter limiter) {
        this.limiter = limiter;
    }

    /**
     * Returns false for null; otherwise true, but only the first dispatcher after construction or
     * reset is kept.
     */
    public boolean setDispatcher(Dispatcher dispatcher) {
        if (dispatcher == null) {
            return false;
        } else {
            synchronized (this) {
                if (!this.hasDispatcher) {
                    this.dispatcher = dispatcher;
                    this.hasDispatcher = true;
                }
                return true;
            }
        }
    }

    protected abstract boolean isCancelled(CALLBACK_TYPE data);

    /**
     * Items this returns false for go to onBatchReady instead of processBatch; not called when
     * skipPrepare is true.
     */
    protected abstract boolean acceptItem(DATA_TYPE item, CALLBACK_TYPE data);

    public boolean submit(Collection<DATA_TYPE> dataCollection, CALLBACK_TYPE callback, boolean compress, boolean skipPrepare, int scenario) {
        // Same as submitWithOptions with direct false, so rejected items are posted rather than
        // delivered in place.
        return this.submitWithOptions(dataCollection, callback, compress, skipPrepare, false, scenario);
    }


    /**
     * Returns the dispatcher's post result for the posted path, or processItems' result otherwise.
     */
    public boolean submitWithOptions(Collection<DATA_TYPE> dataCollection, CALLBACK_TYPE callback, boolean compress, boolean skipPrepare, boolean direct, int scenario) {
        // Only compress without skipPrepare posts the work to the dispatcher. Every other
        // combination runs processItems on the calling thread.
        return !skipPrepare && compress ? this.dispatcher.post(1,
                new DeferredBatch(this, dataCollection, callback, compress, skipPrepare, direct, scenario)) :
                this.processItems(dataCollection, callback, compress, skipPrepare, direct, scenario);
    }

    /**
     * Resets every counter, the aborted flag and lastProcessTime; the dispatcher and limiter stay
     * as set.
     */
    public void clearCounters() {
        this.totalCostMs.set(0);
        this.receivedCount.set(0);
        this.queuedCount.set(0);
        this.failedCount.set(0);
        this.recoverableCount.set(0);
        this.aborted = false;
        this.lastProcessTime = 0L;
    }

    /**
     * Called by BatchWorker with each batch of accepted items; false marks the batch as failed.
     */
    protected abstract boolean processBatch(int scenario, Collection<DATA_TYPE> dataCollection, CALLBACK_TYPE callback);


}
