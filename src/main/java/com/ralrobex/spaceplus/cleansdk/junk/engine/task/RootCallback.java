/*
 * Listener with two calls: onRootCache takes a RootCacheInfo, and onFinished takes a done flag.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.RootCacheInfo;

public interface RootCallback {

    void onRootCache(RootCacheInfo info);

    void onFinished(boolean done);
}
