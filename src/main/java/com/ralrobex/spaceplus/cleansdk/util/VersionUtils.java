/*
 * Returns a fixed version string from a constant, and nothing changes it at run time.
 */
package com.ralrobex.spaceplus.cleansdk.util;

public class VersionUtils {

    /** Version of the cache-rule data the scan asks for. */
    private static final String DATABASE_VERSION = "1";

    public static String getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
