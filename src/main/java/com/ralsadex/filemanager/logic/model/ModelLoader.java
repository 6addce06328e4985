/*
 * Wraps a Callable in an RxJava Observable. fromCallable runs it on the io scheduler as soon as
 * subscribe is called, observeOn moves its result to the main thread, and the Subscriber forwards
 * each signal to the listener. A null listener is allowed: the work still runs and failures are
 * still logged.
 */
package com.ralsadex.filemanager.logic.model;

import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a model's load off the main thread and reports to its listener: onStart at once on the
 * caller's thread, then onNext and onCompleted (or onError) on the main thread.
 */
public final class ModelLoader {

    /**
     * No instances; everything is static.
     */
    private ModelLoader() {
    }

    public static <T> void load(final OnModelLoadListener<? super T> listener, Callable<T> work) {
        if (listener != null) {
            listener.onStart();
        }
        // An exception thrown by call() arrives at onError, and then neither onNext nor
        // onCompleted is called.
        Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "model load failed");
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(T data) {
                        if (listener != null) {
                            listener.onNext(data);
                        }
                    }
                });
    }
}
