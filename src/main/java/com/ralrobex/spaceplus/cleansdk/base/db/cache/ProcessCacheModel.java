/*
 * The row type ProcessCacheDao returns: a ProcessModel with no state or behavior of its own.
 */
package com.ralrobex.spaceplus.cleansdk.base.db.cache;

import com.ralrobex.spaceplus.cleansdk.boost.engine.data.ProcessModel;

public class ProcessCacheModel extends ProcessModel {

    public ProcessCacheModel(String packageName, String cachePath) {
        super(packageName, cachePath);
    }
}
