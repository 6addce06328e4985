/*
 * Holds only the nested EM_JUNK_DATA_TYPE enum and its two junk data kinds.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.junk;

public class JunkRequest {

    /** Kinds of junk data: app caches, and app caches that need care (advanced). */
    public enum EM_JUNK_DATA_TYPE {
        SDCACHE, SDCACHE_ADV
    }
}
