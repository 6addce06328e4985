/*
 * Waits on an asynchronous model load by implementing OnModelLoadListener. It keeps the last value
 * passed to onNext, marks itself done in onCompleted, and turns any reported error into an
 * AssertionError. get() idles the main looper until the load completes or 10 seconds pass.
 */
package com.ralsadex.filemanager.logic.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Collects a model's answer, running the main looper until the load completes. */
public class ModelResult<T> implements OnModelLoadListener<T> {

    private T mData;
    /**
     * The field is volatile because onCompleted can run on a worker thread while get() polls on
     * the test thread.
     */
    private volatile boolean mDone;

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
        mDone = true;
    }

    @Override
    public void onError(Throwable e) {
        // The AssertionError is thrown on whichever thread calls onError.
        throw new AssertionError(e);
    }

    @Override
    public void onNext(T data) {
        mData = data;
    }

    /**
     * The loop idles the main looper so callbacks posted there can run. It returns the last onNext
     * value, or null if the load completed without one, and throws if completion never arrives
     * within 10 seconds.
     */
    public T get() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!mDone) {
            throw new AssertionError("no answer");
        }
        return mData;
    }
}
