/*
 * Mutates the result in place and returns true only when it added the item; packages absent from
 * the map, or whose folder does not exist right now, are left alone.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine;

import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import space.cloud.query.CachePathItem;
import space.cloud.query.CacheQueryResult;

/**
 * Built-in rule, while enabled: when the rule service gave no usable answer for a package, its
 * standard cache folder on shared storage (Android/data/&lt;pkg&gt;/cache) becomes a safe item
 * matched by path (rule id 0).
 */
public class SpecialCacheHandler {
    private boolean mEnabled;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean check(CacheQueryResult result, Map<String, PackageInfo> packages) {
        // The answer is usable only when errorCode is 0, status is 3 and at least one item came
        // back; status 3 with zero items, for example, still falls back.
        if (!mEnabled || (result.errorCode == 0 && result.data.status == 3 && result.data.resultCount > 0)
                || !packages.containsKey(result.request.packageName)) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + result.request.packageName + "/cache");
        if (!dir.isDirectory()) {
            return false;
        }
        CachePathItem item = new CachePathItem();
        item.valid = true;
        item.pathType = 1;
        item.path = dir.getAbsolutePath();
        item.cleanType = 1;
        item.signId = "0";
        // result.data and its item list must exist even on an error result.
        result.data.cacheItems.add(item);
        result.data.resultCount++;
        return true;
    }
}
