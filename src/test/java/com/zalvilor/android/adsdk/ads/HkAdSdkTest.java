/*
 * Tests SDK classes on a 320 x 470 dp xhdpi screen, where one dp is two pixels. The tests cover
 * HKNativeAd.newInstance rejecting bad arguments, HkAdSize's dp and pixel sizes, and how
 * HkBaseAdView measures and centres its ad. They also cover DefaultNativeAd loading through a
 * request whose answer arrives on the main looper.
 */
package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class HkAdSdkTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void newInstanceRejectsBadArguments() {
        expectIllegalArgument(null, "unit");
        expectIllegalArgument(mContext, "");
        expectIllegalArgument(mContext, null);
    }

    private static void expectIllegalArgument(Context context, String unitId) {
        try {
            HKNativeAd.newInstance(context, unitId);
            // fail throws an AssertionError, which the catch below does not swallow, so an
            // accepted call fails the test.
            fail("accepted " + context + ", " + unitId);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sizesInDpAndPx() {
        assertEquals(320, HkAdSize.BANNER.getWidth(mContext));
        // 320 dp times 2 px per dp gives 640 px.
        assertEquals(640, HkAdSize.BANNER.getWidthInPixels(mContext));
        assertEquals(100, HkAdSize.BANNER.getHeightInPixels(mContext));
        // Smart banner: full screen width, 50 dp high on a 470 dp screen.
        assertEquals(320, HkAdSize.SMART_BANNER.getWidth(mContext));
        assertEquals(640, HkAdSize.SMART_BANNER.getWidthInPixels(mContext));
        assertEquals(50, HkAdSize.SMART_BANNER.getHeight(mContext));
        assertEquals(100, HkAdSize.SMART_BANNER.getHeightInPixels(mContext));
        assertEquals(HkAdSize.MEDIUM_RECTANGLE, HkAdSize.getAdSize("MEDIUM_RECTANGLE"));

        // An empty banner view keeps the ad's footprint in px.
        HkBaseAdView banner = new HkBaseAdView(mContext);
        banner.setAdSize(HkAdSize.LARGE_BANNER);
        // An unspecified size lets the view report its own preferred size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        banner.measure(unspecified, unspecified);
        assertEquals(640, banner.getMeasuredWidth());
        // LARGE_BANNER measures 640 x 200 px, which is 320 x 100 dp at this density.
        assertEquals(200, banner.getMeasuredHeight());

        // A wider view centres its ad at the ad's own size.
        View ad = new View(mContext);
        // The child's layout size is given in pixels: 320 x 50.
        banner.addView(ad, new ViewGroup.LayoutParams(320, 50));
        banner.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 400, 100);
        // Centred in 400 x 100, the ad's left is (400 - 320) / 2 = 40 and its top is (100 - 50) /
        // 2 = 25, so its right is 360 and its bottom is 75.
        assertEquals(new Rect(40, 25, 360, 75), new Rect(ad.getLeft(), ad.getTop(), ad.getRight(), ad.getBottom()));
    }

    @Test
    public void defaultNativeAdLoadsThroughARequest() {
        DefaultNativeAd nativeAd = new DefaultNativeAd(mContext, "unit");
        // An array, so the anonymous listener can set the flag.
        final boolean[] loaded = new boolean[1];
        nativeAd.setNativeAdListener(new HkNativeAdListener() {
            public void onNativeAdLoaded() {
                loaded[0] = true;
            }

            public void onNativeAdFailed(int errorCode) {
            }

            public void onAdClick() {
            }
        });
        nativeAd.loadAd(new HawkAdRequest(), true);
        // The load answers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertTrue(nativeAd.isLoaded());
    }
}
