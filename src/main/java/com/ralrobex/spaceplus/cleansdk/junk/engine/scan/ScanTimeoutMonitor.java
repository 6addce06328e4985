/*
 * Gives one walk a time budget measured from construction, and also stops it when the TaskControl
 * reports stopped. The clock is read only on every checkEvery-th call, which keeps polling cheap.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.scan;

import android.os.SystemClock;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;

/**
 * Time limit of one walk. Every checkEvery-th call of shouldStop looks at the clock and the control.
 */
public class ScanTimeoutMonitor {
    private final TaskControl mControl;
    private final long mTimeoutMs;
    private final int mCheckEvery;
    private final long mStartTime = SystemClock.uptimeMillis();
    private int mCalls;
    private boolean mStopped;

    public ScanTimeoutMonitor(TaskControl control, long timeoutMs, int checkEvery) {
        mControl = control;
        mTimeoutMs = timeoutMs;
        // Clamped to at least 1 so the modulo in shouldStop never divides by zero.
        mCheckEvery = Math.max(1, checkEvery);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isTimeout() {
        return SystemClock.uptimeMillis() - mStartTime > mTimeoutMs;
    }

    public boolean shouldStop() {
        // The first call always checks, since 0 % n == 0. With checkEvery 100, calls 0, 100 and
        // 200 look at the clock. Once stopped it stays stopped, and no further check runs.
        if (!mStopped && mCalls++ % mCheckEvery == 0) {
            mStopped = isTimeout() || (mControl != null && mControl.isStopped());
        }
        return mStopped;
    }
}
