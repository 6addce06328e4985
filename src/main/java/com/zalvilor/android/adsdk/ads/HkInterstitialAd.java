/*
 * Interstitial ad facade that builds an InterstitialAdDelegate from an Activity and forwards
 * listener, unit id, load, show and close calls to it. A null Activity leaves the delegate null;
 * after that each call does nothing and the getters return null or false. Exceptions are caught
 * and printed, except that a failed load is reported to the listener as code 5 when one is set.
 */
package com.zalvilor.android.adsdk.ads;

import android.app.Activity;

import com.zalvilor.android.adsdk.ads.delegate.InterstitialAdDelegate;
import com.zalvilor.android.adsdk.ads.util.AdLogger;

public final class HkInterstitialAd {

    private InterstitialAdDelegate interstitialDelegate;

    public HkInterstitialAd(Activity context) {
        if (context == null) {
            AdLogger.logWarning("param error : %s", "context can not be null");
            return;
        }

        interstitialDelegate = new InterstitialAdDelegate(context);
    }

    /**
     * Sets an {@link HkAdListener}
     *
     * @param adListener
     */
    public void setAdListner(HkAdListener adListener) {
        try {
            if (interstitialDelegate != null) {
                interstitialDelegate.setAdListener(adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an adUnitId
     *
     * @param adUnitId
     */
    public void setAdUnitId(String adUnitId) {
        try {
            if (interstitialDelegate != null) {
                interstitialDelegate.setAdUnitId(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets an adUnitId
     */
    public String getAdUnitId() {
        try {
            if (interstitialDelegate != null)
                return interstitialDelegate.getAdUnitId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the delegate is missing or its getAdUnitId throws.
        return null;
    }

    /**
     * 请求新广告，确保enable 监听 {@link HkAdListener}
     */
    public void loadAd(HkAdRequest adRequest) {
        try {
            if (interstitialDelegate != null) {
                interstitialDelegate.loadAd(adRequest);
            }
        } catch (Exception e) {
            // The delegate is known to exist here, since only its loadAd can throw inside the
            // guarded block. The listener gets code 5 in place of the stack trace.
            if (interstitialDelegate.getAdListener() == null) {
                e.printStackTrace();
            } else {
                interstitialDelegate.getAdListener().onAdFailedLoad(5);
            }
        }
    }

    public boolean isLoaded() {
        try {
            if (interstitialDelegate != null) {
                return interstitialDelegate.isLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false covers both a missing delegate and an exception from its isLoaded, so callers
        // cannot tell these apart from an ad that is not yet loaded.
        return false;
    }

    public void show() {
        try {
            if (interstitialDelegate != null) {
                interstitialDelegate.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (interstitialDelegate != null) {
                interstitialDelegate.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
