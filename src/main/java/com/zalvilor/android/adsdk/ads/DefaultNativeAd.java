/*
 * Native ad that uses a NativeAdLoader, built from the context and unit id, in place of
 * HKNativeAd's manager. It calls the parent's protected constructor, so the parent's own manager
 * stays null, and it overrides each delegating method to call the loader instead. Inherited
 * methods such as isLoaded and the shorter loadAd forms reach the loader through these overrides,
 * since they call getAd and loadAd(request, forceLoad).
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.util.AdLogger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdData;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdLoader;

public class DefaultNativeAd extends HKNativeAd {
    private NativeAdLoader mDefaultNativeAdloader;
    private Context mContext;
    private HkNativeAdListener mHkNativeAdListener;

    public DefaultNativeAd(Context context, String unid) {
        mContext = context;
        mDefaultNativeAdloader = new NativeAdLoader(context, unid);
    }

    @Override
    public void setNativeAdListener(HkNativeAdListener listener) {
        try {
            if (mDefaultNativeAdloader != null && listener != null) {
                // The listener is also kept here so that loadAd can report a failure to it. A null
                // listener is ignored and leaves any earlier one in place.
                mHkNativeAdListener = listener;
                mDefaultNativeAdloader.registerNativeListener(listener);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }

    }

    /**
     * The parent's loadAd() and loadAd(request) reach this form.
     */
    @Override
    public void loadAd(HawkAdRequest adRequest, boolean forceLoad) {
        try {
            if (mDefaultNativeAdloader == null || mContext == null) {
                AdLogger.logError("param error : %s", "context or unitId can not be null");
                return;
            }
            // The handler is always null.
            mDefaultNativeAdloader.loadAd(mContext, adRequest, forceLoad, null);
        } catch (Exception e) {
            AdLogger.logException(e);
            // Failure code 5 is sent only when a listener was set through setNativeAdListener.
            if (mDefaultNativeAdloader != null && mHkNativeAdListener != null) {
                mHkNativeAdListener.onNativeAdFailed(5);
            }
        }
    }


    @Override
    public void registerViewForInteraction(View container) {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.registerNativeAdview(container);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }

    }


    @Override
    public Object getAd() {
        NativeAdData data = null;
        try {
            // There is no null check, so a missing loader throws here. The exception is logged and
            // null is returned, which isLoaded reads as not loaded.
            data = mDefaultNativeAdloader.getAdData();
        } catch (Exception e) {
            AdLogger.logException(e);
        }
        return data;
    }


    @Override
    public void unregisterView() {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.unregisterView();
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }
}
