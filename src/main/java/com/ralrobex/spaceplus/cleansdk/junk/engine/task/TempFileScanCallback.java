/*
 * Lets scanTempFiles poll a TaskControl for stop. With a null control it never reports stopped,
 * and the scan runs to its end.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;
import com.ralrobex.spaceplus.cleansdk.junk.engine.scan.FileScanUtils;

class TempFileScanCallback implements FileScanUtils.StopCallback {
    private final TaskControl mControl;

    TempFileScanCallback(CacheScanTask task, TaskControl control) {
        mControl = control;
    }

    @Override
    public boolean isStopped() {
        return mControl != null && mControl.isStopped();
    }
}
