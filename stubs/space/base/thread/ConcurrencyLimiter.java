package space.base.thread;

import java.util.concurrent.Semaphore;

/**
 * Stand-in for the base library's concurrency limiter: a semaphore of a fixed number of slots.
 * release(null) is harmless.
 */
public class ConcurrencyLimiter {
    private final Semaphore mSlots;

    public ConcurrencyLimiter(int slots) {
        mSlots = new Semaphore(slots);
    }

    public LimiterToken acquire() {
        mSlots.acquireUninterruptibly();
        return new LimiterToken();
    }

    public void release(LimiterToken token) {
        if (token != null) {
            mSlots.release();
        }
    }

    public boolean isBusy() {
        return mSlots.availablePermits() == 0;
    }
}
