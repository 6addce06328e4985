/*
 * A plain mutable holder; the fields default to null and 0.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * A path and the time it was promoted from an advanced to a standard item.
 */
public class ParcelablePathInfo {
    public String path;
    public long time;
}
