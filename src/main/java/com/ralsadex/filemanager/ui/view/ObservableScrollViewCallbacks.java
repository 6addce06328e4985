/*
 * Callback contract for a scrolling view: offset changes, plus the down and the up or cancel of
 * each touch gesture.
 */
package com.ralsadex.filemanager.ui.view;

/**
 * Scroll events of an observable scrolling view.
 */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
