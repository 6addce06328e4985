// Stand-in for the ad network's SDK (no network): keeps the app key and unit ids the app registers.
package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.AdLogger;
import com.zalvilor.android.adsdk.ads.util.AdStringUtils;

public class HkMobileAds {
    private static String sAppKey;
    private static String[] sUnitIds;

    public static void initialize(Context context, String appKey, String... unitIds) {
        sAppKey = appKey;
        sUnitIds = unitIds;
        AdLogger.logWarning("initialize appKey=%s, %d native units", appKey, unitIds == null ? 0 : unitIds.length);
    }

    /** True once initialize got an app key and at least one non-empty unit id. */
    public static boolean isInitConfigSuccess(Context context) {
        if (AdStringUtils.isNullOrEmpty(sAppKey) || sUnitIds == null) {
            return false;
        }
        for (String id : sUnitIds) {
            if (!AdStringUtils.isNullOrEmpty(id)) {
                return true;
            }
        }
        return false;
    }
}
