// Stand-in for the ad network's SDK (its plain helpers do their real work): string helper.
package com.zalvilor.android.adsdk.ads.util;

public class AdStringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
