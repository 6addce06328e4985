package com.ralrobex.spaceplus.cleansdk.junk.batch;

/**
 * Names the batch processor's log tag.
 */
class BatchLogger {
}
