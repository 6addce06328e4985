// Stand-in for the ad network's SDK (its plain helpers do their real work): the SDK's log helper.
package com.zalvilor.android.adsdk.ads.util;

import android.util.Log;

public class AdLogger {
    private static final String TAG = "HkAdSdk";

    public static void logError(String format, Object... args) {
        Log.e(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void logWarning(String format, Object... args) {
        Log.w(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e));
    }

    public static void logStackTrace(Throwable e) {
        Log.e(TAG, "", e);
    }
}
