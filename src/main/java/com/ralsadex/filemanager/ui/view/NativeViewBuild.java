/*
 * Inflates R.layout.native_ad_view with the caller's context and fills its title, description and
 * call-to-action texts from the ad's NativeAdData. The view is returned unattached, for the caller
 * to add.
 */
package com.ralsadex.filemanager.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdData;

/**
 * Renders a loaded native ad as a plain view (title, text, call to action, "AD" tag). It is
 * inflated with the application context, so the layout uses no theme attributes.
 */
public class NativeViewBuild {

    public static View createAdView(Context context, HKNativeAd hkNativeAd) {
        // Inflated with no parent, so layout params on the layout's root element are not applied;
        // the caller sets them when it attaches the view.
        View adView = LayoutInflater.from(context).inflate(R.layout.native_ad_view, null);
        NativeAdData data = (NativeAdData) hkNativeAd.getAd();
        // Without ad data the inflated layout is still returned, with its texts unfilled; the
        // result is never null.
        if (data != null) {
            ((TextView) adView.findViewById(R.id.ad_title)).setText(data.getTitle());
            ((TextView) adView.findViewById(R.id.ad_desc)).setText(data.getDesc());
            ((TextView) adView.findViewById(R.id.ad_cta)).setText(data.getCallToAction());
        }
        return adView;
    }
}
