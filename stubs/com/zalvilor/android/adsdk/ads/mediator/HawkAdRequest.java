// Stand-in for the ad network's SDK (no network): a native ad request.
package com.zalvilor.android.adsdk.ads.mediator;

public class HawkAdRequest {
    private boolean mImgUrlMode;

    /** true: images are handed back as URLs for the app to load, not as decoded bitmaps. */
    public HawkAdRequest setImgUrlMode(boolean imgUrlMode) {
        mImgUrlMode = imgUrlMode;
        return this;
    }

    public boolean isImgUrlMode() {
        return mImgUrlMode;
    }
}
