// Part of the ad network's SDK, standing in for it: string helper.
package com.zalvilor.android.adsdk.ads.util;

public class AdStringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
