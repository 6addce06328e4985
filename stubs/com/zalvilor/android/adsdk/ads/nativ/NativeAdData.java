// Stand-in for the ad network's SDK (no network): the content of one native ad.
package com.zalvilor.android.adsdk.ads.nativ;

public class NativeAdData {
    private final String mTitle;
    private final String mDesc;
    private final String mCallToAction;

    public NativeAdData(String title, String desc, String callToAction) {
        mTitle = title;
        mDesc = desc;
        mCallToAction = callToAction;
    }

    public String getTitle() { return mTitle; }
    public String getDesc() { return mDesc; }
    public String getCallToAction() { return mCallToAction; }
}
