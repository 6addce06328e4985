// Stand-in for the ad network's SDK (no network): HKNativeAd's manager, over NativeAdLoader.
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

public class NativeAdManager extends NativeAdLoader {

    public NativeAdManager(Context context, String unitId) {
        super(context, unitId);
    }

    public void registerListener(HkNativeAdListener listener) { registerNativeListener(listener); }
    public HkNativeAdListener getListener() { return mListener; }
    public void load(HawkAdRequest request, boolean forceLoad) { loadAd(mContext, request, forceLoad, null); }
    public Object getAd() { return getAdData(); }
    public void registerView(View view) { registerNativeAdview(view); }
}
