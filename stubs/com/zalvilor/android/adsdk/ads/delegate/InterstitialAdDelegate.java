// Stand-in for the ad network's SDK (no network): an interstitial load always reports no fill.
package com.zalvilor.android.adsdk.ads.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;

public class InterstitialAdDelegate {
    private final Activity mActivity;
    private HkAdListener mAdListener;
    private String mAdUnitId;

    public InterstitialAdDelegate(Activity activity) {
        mActivity = activity;
    }

    public void setAdListener(HkAdListener listener) { mAdListener = listener; }
    public HkAdListener getAdListener() { return mAdListener; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }

    public void loadAd(HkAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedLoad(BannerAdDelegate.ERROR_NO_FILL);
                }
            }
        });
    }

    /** Nothing is ever filled, so there is nothing to show. */
    public boolean isLoaded() { return false; }
    public void show() { }
    public void close() { }
}
