/*
 * Gives clean SDK code the host app's Context through one static call that delegates to
 * BaseApplication every time.
 */
package com.ralrobex.spaceplus.cleansdk.app;

import android.content.Context;

import com.ralsadex.filemanager.BaseApplication;

/**
 * The clean SDK's view of the host application: the same context the app runs with.
 */
public class SpaceApplication {

    public static Context getContext() {
        return BaseApplication.getContext();
    }
}
