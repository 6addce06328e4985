// Stand-in for the ad network's SDK (no network): a load answers later, on the callback handler,
// with one plain ad made from the unit id; no image is fetched.
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

public class NativeAdLoader {
    protected final Context mContext;
    protected final String mUnitId;
    protected HkNativeAdListener mListener;
    private NativeAdData mAdData;
    private View mAdView;
    private boolean mLoading;

    public NativeAdLoader(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void registerNativeListener(HkNativeAdListener listener) {
        mListener = listener;
    }

    /**
     * Starts a load; a pending one is kept unless forceLoad. The answer is posted to handler
     * (the main looper when null), never given inside this call.
     */
    public void loadAd(Context context, HawkAdRequest request, Boolean forceLoad, Handler handler) {
        if (mLoading && !Boolean.TRUE.equals(forceLoad)) {
            return;
        }
        mLoading = true;
        final CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> {
            mLoading = false;
            mAdData = new NativeAdData(mUnitId, "Sponsored in " + app, "Open");
            if (mListener != null) {
                mListener.onNativeAdLoaded();
            }
        });
    }

    public NativeAdData getAdData() {
        return mAdData;
    }

    /** Clicks on the view count as ad clicks. */
    public void registerNativeAdview(View view) {
        unregisterView();
        mAdView = view;
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClick();
            }
        });
    }

    public void unregisterView() {
        if (mAdView != null) {
            mAdView.setOnClickListener(null);
            mAdView.setClickable(false);
            mAdView = null;
        }
    }
}
