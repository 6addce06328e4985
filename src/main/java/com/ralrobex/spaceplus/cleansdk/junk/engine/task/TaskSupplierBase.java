package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskSource;

/**
 * Base of the suppliers an engine drains with nextTask().
 */
public abstract class TaskSupplierBase implements TaskSource {
}
