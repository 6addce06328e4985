// Stand-in for the ad network's SDK (no network): banner and interstitial callbacks.
package com.zalvilor.android.adsdk.ads;

public interface HkAdListener {
    void onAdFailedLoad(int errorCode);
}
