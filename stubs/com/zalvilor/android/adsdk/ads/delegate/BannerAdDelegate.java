// Stand-in for the ad network's SDK (no network): a banner load always reports no fill.
package com.zalvilor.android.adsdk.ads.delegate;

import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.HkAdSize;
import com.zalvilor.android.adsdk.ads.HkBaseAdView;

public class BannerAdDelegate {
    /** Error code for a request the network has no ad for. */
    public static final int ERROR_NO_FILL = 3;

    private final HkBaseAdView mAdView;
    private HkAdListener mAdListener;
    private String mAdUnitId;
    private HkAdSize mAdSize;

    public BannerAdDelegate(HkBaseAdView adView, AttributeSet attrs) {
        mAdView = adView;
    }

    public void setAdListener(HkAdListener listener) { mAdListener = listener; }
    public HkAdListener getAdListener() { return mAdListener; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setAdSize(HkAdSize adSize) { mAdSize = adSize; mAdView.requestLayout(); }
    public HkAdSize getAdSize() { return mAdSize; }

    public void loadAd(HkAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    public void pause() { }
    public void resume() { }
    public void show() { mAdView.setVisibility(android.view.View.VISIBLE); }
    public void close() { mAdView.setVisibility(android.view.View.GONE); }

    public void destroy() {
        mAdListener = null;
        mAdView.removeAllViews();
    }
}
