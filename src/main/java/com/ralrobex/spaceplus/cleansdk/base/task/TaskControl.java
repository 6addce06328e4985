/*
 * Lets one thread stop a task another runs: stop() sets the volatile status isStopped reads, then
 * tells every observer on the stopping thread; the status never returns to running.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Run control of a task: its status (2 = stopped) and the observers told of each change.
 */
public class TaskControl {

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_STOPPED = 2;

    public interface Observer {
        void onStatusChanged(int status);
    }

    private volatile int mStatus = STATUS_RUNNING;
    private final Map<Integer, Observer> mObservers = new HashMap<>();
    private int mNextId = 0;

    public synchronized int addObserver(Observer observer) {
        // Ids start at 1, so none is 0 or -1.
        mObservers.put(++mNextId, observer);
        return mNextId;
    }

    /** Unknown ids, such as -1, are ignored. */
    public synchronized void removeObserver(int id) {
        mObservers.remove(id);
    }

    public void stop() {
        mStatus = STATUS_STOPPED;
        Observer[] observers;
        synchronized (this) {
            // Observers are copied under the lock and called outside it, so a callback may add or
            // remove observers without deadlock or concurrent modification.
            observers = mObservers.values().toArray(new Observer[0]);
        }
        for (Observer observer : observers) {
            observer.onStatusChanged(STATUS_STOPPED);
        }
    }

    public boolean isStopped() {
        return mStatus == STATUS_STOPPED;
    }

    public int getStatus() {
        return mStatus;
    }
}
