/*
 * Adapts a TaskControl to ScanEngine's StopChecker, so each engine check asks the control
 * directly. Unlike TempFileScanCallback, it needs a non-null control.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;

import space.cloud.query.ScanEngine;

class ScanCancelChecker implements ScanEngine.StopChecker {
    private final TaskControl mControl;

    ScanCancelChecker(CacheScanTask task, TaskControl control) {
        mControl = control;
    }

    @Override
    public boolean isStopped() {
        return mControl.isStopped();
    }
}
