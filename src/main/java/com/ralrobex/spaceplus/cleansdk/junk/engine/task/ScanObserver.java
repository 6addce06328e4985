/*
 * Keeps the shared ProgressState's stopped flag in line with the TaskControl's status changes.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.ProgressState;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;

/**
 * Copies the control's stop into the scan's progress state.
 */
class ScanObserver implements TaskControl.Observer {
    private final ProgressState mState;

    ScanObserver(CacheScanTask task, ProgressState state) {
        mState = state;
    }

    @Override
    public void onStatusChanged(int status) {
        // Any other status clears the flag, so stopped always reflects the latest status.
        mState.stopped = status == TaskControl.STATUS_STOPPED;
    }
}
