// Stand-in for the ad network's SDK (no network): a banner/interstitial request carries nothing yet.
package com.zalvilor.android.adsdk.ads;

public class HkAdRequest {
}
