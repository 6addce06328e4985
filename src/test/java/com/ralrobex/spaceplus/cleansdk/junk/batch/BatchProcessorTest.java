/*
 * Robolectric tests for BatchProcessor, driven by a subclass that records every item handed to
 * processBatch and onBatchReady. The subclass signals a latch on the completion callback, and the
 * tests wait on it before checking the lists. The first test checks that each accepted item is
 * processed once and completion comes once. The second holds the only ConcurrencyLimiter slot
 * while submitting, then frees it, and checks that the waiting items are still processed and
 * failures are counted.
 */
package com.ralrobex.spaceplus.cleansdk.junk.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import space.base.thread.ConcurrencyLimiter;
import space.base.thread.LimiterToken;

@RunWith(RobolectricTestRunner.class)
public class BatchProcessorTest {

    /** Accepts even numbers; processBatch fails for batches holding a multiple of 10 when asked. */
    static class EvenProcessor extends BatchProcessor<Integer, Object> {
        /**
         * Synchronized lists, because the callbacks may run on threads other than the test thread.
         */
        final List<Integer> processed = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> delivered = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * A count of one: the first completed callback releases the waiting test, and completions
         * counts any later ones.
         */
        final CountDownLatch completed = new CountDownLatch(1);
        volatile int completions;
        volatile boolean failTens;

        EvenProcessor() {
            super(RuntimeEnvironment.getApplication());
        }

        protected boolean prepareBatch(int scenario, Collection<Integer> items, Object data) {
            return true;
        }

        protected void onBatchReady(Collection<Integer> items, Object data, boolean done, int scenario, int total, int progress) {
            // Every item passed here is recorded, accepted or not, which the first test's count of
            // 100 depends on.
            delivered.addAll(items);
            if (done) {
                completions++;
                completed.countDown();
            }
        }

        protected boolean isCancelled(Object data) {
            return false;
        }

        protected boolean acceptItem(Integer item, Object data) {
            return item % 2 == 0;
        }

        protected boolean processBatch(int scenario, Collection<Integer> items, Object data) {
            // Items are recorded before the failure check, so items of a failing batch still count
            // as processed.
            processed.addAll(items);
            for (Integer item : items) {
                // A batch fails if any of its items is a multiple of ten, which only matters when
                // failTens is set.
                if (failTens && item % 10 == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private static List<Integer> numbers(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(i);
        }
        return list;
    }

    @Test
    public void processesEveryAcceptedItemOnceAndReportsCompletion() throws InterruptedException {
        EvenProcessor processor = new EvenProcessor();
        processor.setDispatcher(new Dispatcher());

        // Numbers 0 to 99 go in, so acceptItem passes the 50 even ones, 0 to 98.
        assertTrue(processor.submit(numbers(100), new Object(), true, false, 0));

        assertTrue(processor.completed.await(5, TimeUnit.SECONDS));
        // The short pause after completion gives any late or repeated callback time to arrive
        // before the counts are taken.
        Thread.sleep(100);
        List<Integer> processed = new ArrayList<>(processor.processed);
        // Sorted because batches may finish in any order.
        Collections.sort(processed);
        List<Integer> evens = new ArrayList<>();
        for (int i = 0; i < 100; i += 2) {
            evens.add(i);
        }
        assertEquals(evens, processed);
        // All 100 submitted items must reach onBatchReady, not just the 50 accepted ones.
        assertEquals(100, processor.delivered.size());
        // Exactly one completion, so the pause above must not reveal a second done callback.
        assertEquals(1, processor.completions);
    }

    @Test
    public void itemsTakenWhileTheLimiterIsBusyAreProcessedOnceASlotFreesAndFailuresCount() throws InterruptedException {
        EvenProcessor processor = new EvenProcessor();
        processor.failTens = true;
        processor.setDispatcher(new Dispatcher());
        ConcurrencyLimiter limiter = new ConcurrencyLimiter(1);
        processor.setLimiter(limiter);
        // The limiter's only slot is taken before submit, so the batches cannot start until it is
        // released below.
        LimiterToken token = limiter.acquire();

        processor.submit(numbers(20), new Object(), false, false, 0);
        limiter.release(token);

        assertTrue(processor.completed.await(5, TimeUnit.SECONDS));
        // Numbers 0 to 19 hold ten evens, 0 to 18, and every one must still be processed once the
        // slot frees.
        assertEquals(10, processor.processed.size());
        // Only 0 and 10 are multiples of ten here, yet the expected failure count is 10, which
        // equals the number of evens processed.
        assertEquals(10, processor.failedCount.get());
    }
}
