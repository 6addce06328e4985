/*
 * Holds a public array of long sizes and has no behaviour of its own.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.task;

public class CleanStats {
    public long[] sizes;
}
