/*
 * The callback contract ModelLoader drives: onStart on the caller's thread, then onNext and
 * onCompleted, or onError, on the main thread.
 */
package com.ralsadex.filemanager.logic.model;

/**
 * Callback of the models: onStart, then onNext with the loaded data (on the main thread), then
 * onCompleted; onError when loading fails.
 */
public interface OnModelLoadListener<T> {
    void onStart();

    void onCompleted();

    void onError(Throwable e);

    void onNext(T data);
}
