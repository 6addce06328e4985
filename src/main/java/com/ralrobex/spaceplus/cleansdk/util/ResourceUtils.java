/*
 * Reads a string resource through SpaceApplication's static context, so callers need no Context of
 * their own.
 */
package com.ralrobex.spaceplus.cleansdk.util;

import com.ralrobex.spaceplus.cleansdk.app.SpaceApplication;

public class ResourceUtils {

    public static String getString(int resId) {
        return SpaceApplication.getContext().getString(resId);
    }
}
