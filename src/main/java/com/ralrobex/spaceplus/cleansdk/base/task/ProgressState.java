/*
 * Both flags are volatile, so a write on one thread is seen by others without locking.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

/**
 * State a scan's observer and its result handler share: stopped by the control, or hidden once the
 * scan stopped waiting for results.
 */
public class ProgressState {
    public volatile boolean stopped;
    public volatile boolean hidden;
}
