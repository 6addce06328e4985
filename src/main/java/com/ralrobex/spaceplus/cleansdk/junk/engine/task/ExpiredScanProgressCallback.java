/*
 * Reports progress exactly as CacheScanProgressCallback does and adds no behaviour.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

class ExpiredScanProgressCallback extends CacheScanProgressCallback {

    ExpiredScanProgressCallback(CacheScanTask task) {
        super(task);
    }
}
