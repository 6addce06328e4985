// Stand-in for the ad network's SDK (no network): native ad callbacks.
package com.zalvilor.android.adsdk.ads.mediator;

public interface HkNativeAdListener {
    /** The ad is read with getAd(). */
    void onNativeAdLoaded();

    /** 5 = internal exception. */
    void onNativeAdFailed(int errorCode);

    void onAdClick();
}
