// Stand-in for the ad network's SDK (its plain helpers do their real work): dp/px helpers for banner sizes.
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSizeUtils {
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Smart-banner height in px: 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, else 90 dp. */
    public static int getSmartBannerHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightDp = Math.round(dm.heightPixels / dm.density);
        return dpToPx(context, heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90);
    }
}
