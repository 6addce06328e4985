/*
 * Shows a short or long toast for a string resource, using the application context so that no
 * activity is needed or held.
 */
package com.ralsadex.mvp.utils;

import android.widget.Toast;

import com.ralsadex.filemanager.BaseApplication;

/**
 * Toasts by string resource, shown with the application context.
 */
public class ToastUtils {

    public static void showShort(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_LONG).show();
    }
}
