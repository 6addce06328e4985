/*
 * Public native ad facade that checks the context and unit id once, then forwards listener, load,
 * view and ad calls to a NativeAdManager, catching and logging any Throwable. When init rejects
 * its input the manager stays null, and every later call does nothing or returns null. newInstance
 * is the checked factory: it throws on bad input and raises a static flag around the deprecated
 * constructor so that the constructor's warning is not logged.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.util.AdLogger;
import com.zalvilor.android.adsdk.ads.util.AdStringUtils;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManager;

public class HKNativeAd {
    /**
     * Static, so it is shared by all instances. newInstance sets it to true only for the duration
     * of its own constructor call.
     */
    private static boolean isTrueConstruce = false;
    private Context mContext;
    private NativeAdManager mNativeAdManagerInternal;


    @Deprecated
    public HKNativeAd(Context context, String unid) {
        init(context, unid);
    }

    /**
     * Leaves mContext and the manager null, so the methods here do nothing or return null unless a
     * subclass overrides them.
     */
    protected HKNativeAd() {

    }

    private void init(Context context, String unid) {
        if (!isTrueConstruce) {
            AdLogger.logError("注意：-> 在以后的sdk版本中，将会使用{ HKNativeAd.newInstance(context,unid);}工厂方法,代替new HKNativeAd(context,unid)来构造对象。如情况允许，请尽快修改代码");
        }
        // Bad input is only logged here, unlike in newInstance, which throws. The object is still
        // built, but without a manager.
        if (context == null) {
            AdLogger.logError("param error : %s", "context can not be null");
            return;
        }

        if (AdStringUtils.isNullOrEmpty(unid)) {
            AdLogger.logError("param error : %s", "unitId can not be null or empty");
            return;
        }
        mContext = context;
        mNativeAdManagerInternal = new NativeAdManager(context, unid);
    }


    public static HKNativeAd newInstance(Context context, String unid) {
        if (context == null) {
            throw new IllegalArgumentException("param error ,context can not be null");
        }

        if (AdStringUtils.isNullOrEmpty(unid)) {
            throw new IllegalArgumentException("param error ,unitId can not be null");
        }
        isTrueConstruce = true;
        HKNativeAd hkNativeAd = new HKNativeAd(context, unid);
        isTrueConstruce = false;

        return hkNativeAd;
    }


    public void setNativeAdListener(HkNativeAdListener listener) {
        try {
            if (listener == null || mNativeAdManagerInternal == null) {
                return;
            }
            mNativeAdManagerInternal.registerListener(listener);
        } catch (Throwable e) {
            AdLogger.logException(e);
        }

    }


    public void loadAd() {
        // Resolves to loadAd(null, false), which a subclass's override of that form also receives.
        loadAd(null);
    }

    public void loadAd(HawkAdRequest adRequest, boolean forceLoad) {
        try {
            if (mNativeAdManagerInternal == null || mContext == null) {
                AdLogger.logError("param error : %s", "context or unitId can not be null");
                return;
            }
            mNativeAdManagerInternal.load(adRequest, forceLoad);
        } catch (Throwable e) {
            AdLogger.logException(e);
            // Only a failure thrown during the call is reported, as code 5, and only when the
            // manager has a listener. The early return above notifies no one.
            if (mNativeAdManagerInternal != null && mNativeAdManagerInternal.getListener() != null) {
                mNativeAdManagerInternal.getListener().onNativeAdFailed(5);
            }
        }
    }


    public void loadAd(HawkAdRequest adRequest) {
        loadAd(adRequest, false);
    }


    public Object getAd() {
        Object object = null;
        try {
            object = mNativeAdManagerInternal.getAd();

        } catch (Throwable e) {
            AdLogger.logStackTrace(e);
        }
        return object;

    }

    public void unregisterView() {
        try {
            if (mNativeAdManagerInternal != null) {
                mNativeAdManagerInternal.unregisterView();
            }
        } catch (Throwable e) {
            AdLogger.logException(e);
        }

    }


    public void registerViewForInteraction(View view) {
        try {
            if (mNativeAdManagerInternal != null) {
                mNativeAdManagerInternal.registerView(view);
            }
        } catch (Throwable e) {
            AdLogger.logException(e);
        }
    }


    public boolean isLoaded() {
        // Each call goes through getAd, so a subclass's getAd decides this result.
        return getAd() != null;
    }
}
