/*
 * A stateless singleton; createScanEngine ignores its flag and returns a new ScanEngine on every
 * call, so callers never share one.
 */
package com.ralrobex.spaceplus.cleansdk.junk.cloud;

import space.cloud.query.ScanEngine;

/**
 * Entry to the cache-rule query service.
 */
public class CloudQueryManager {
    private static final CloudQueryManager sInstance = new CloudQueryManager();

    public static CloudQueryManager getInstance() {
        return sInstance;
    }

    public static ScanEngine createScanEngine(boolean unused) {
        return new ScanEngine();
    }
}
