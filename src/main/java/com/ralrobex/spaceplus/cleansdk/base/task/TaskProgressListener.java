/*
 * Has one abstract method, so a lambda can implement it, and overriding onScanEvent alone also
 * handles notifyProgress calls.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

/**
 * Receives a task's events (what, arg1, arg2, obj). notifyProgress is the same event under the name
 * the scan's file counter uses.
 */
public interface TaskProgressListener {

    void onScanEvent(int what, int arg1, int arg2, Object obj);

    default void notifyProgress(int what, int arg1, int arg2, Object obj) {
        onScanEvent(what, arg1, arg2, obj);
    }
}
