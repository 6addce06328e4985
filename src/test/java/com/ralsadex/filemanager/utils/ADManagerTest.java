/*
 * Tests ADManager's native-ad slots against the stubbed SDK, whose loads answer only when the main
 * looper runs. Each test either preloads into a slot or loads with a listener, then runs the
 * looper. It then checks what reached the listener through the one-element mDelivered array. The
 * manager is a singleton shared across tests, so setUp first empties its beans at indices 0 to 2.
 */
package com.ralsadex.filemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.zalvilor.android.adsdk.ads.HKNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {
    /**
     * A one-element array, so the lambda callbacks can store the ad they are given.
     */
    private final HKNativeAd[] mDelivered = new HKNativeAd[1];
    private Application mApp;
    private ADManager mManager;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mManager = ADManager.getInstance();
        // The singleton outlives one test's application; start each test with empty slots.
        for (int i = 0; i < 3; i++) {
            mManager.getADBean(i).clear();
        }
    }

    @Test
    public void loadsShowsAndClicksHomeAd() {
        assertTrue(mApp instanceof BaseApplication);
        mManager.loadNativeAd(ADManager.TYPE_HOME, mApp, ad -> mDelivered[0] = ad);
        // Nothing is delivered inside the call; the answer waits on the main looper.
        assertNull(mDelivered[0]);
        shadowOf(Looper.getMainLooper()).idle();
        HKNativeAd ad = mDelivered[0];
        assertNotNull(ad);
        assertTrue(ad.isLoaded());

        FrameLayout container = new FrameLayout(mApp);
        // A placeholder child, to show that showAd replaces what the container held.
        container.addView(new View(mApp));
        mManager.showAd(ADManager.TYPE_HOME, container, ad, mApp);
        assertEquals(1, container.getChildCount());
        View adView = container.getChildAt(0);
        // The stub SDK titles its ad with the unit id, so this confirms the home slot loaded with
        // the home unit id.
        assertEquals(mApp.getString(R.string.native_ad_unitid_homepage),
                ((TextView) adView.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("AD", ((TextView) adView.findViewById(R.id.ad_tag)).getText().toString());
        // Showing an ad takes it out of the home slot.
        assertNull(mManager.getADBean(ADManager.TYPE_HOME).getmHKNativeAd());

        // Clears earlier output so that only logs written by the click are searched.
        ShadowLog.clear();
        assertTrue(adView.performClick());
        boolean clickLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            clickLogged |= item.msg.contains("ad click");
        }
        assertTrue(clickLogged);
    }

    @Test
    public void preloadThenLoadDeliversToLaterListener() {
        mManager.preloadNativeAd(ADManager.TYPE_CLEAN, mApp);
        // Preloading fills the slot with an ad object before its answer arrives.
        HKNativeAd preloaded = mManager.getADBean(ADManager.TYPE_CLEAN).getmHKNativeAd();
        mManager.loadNativeAd(ADManager.TYPE_CLEAN, mApp, ad -> mDelivered[0] = ad);
        assertNull(mDelivered[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The later load hands over that same preloaded ad rather than starting another.
        assertSame(preloaded, mDelivered[0]);
        assertTrue(mDelivered[0].isLoaded());
    }

    @Test
    public void failedRequestsLeaveTheSlotFreeForTheNextLoad() {
        // The SDK fails a request whose load throws (reported as code 5); this context makes it throw.
        Context failing = new ContextWrapper(mApp) {
            @Override
            public Context getApplicationContext() {
                // Returning itself keeps the throwing wrapper in use, even where code asks for the
                // application context.
                return this;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                throw new IllegalStateException("request failed");
            }
        };
        mManager.preloadNativeAd(ADManager.TYPE_BOX, failing);
        mManager.loadNativeAd(ADManager.TYPE_BOX, failing, ad -> mDelivered[0] = ad);
        // After two failed requests with the throwing context, a load with the real application
        // still gets a loaded ad.
        mManager.loadNativeAd(ADManager.TYPE_BOX, mApp, ad -> mDelivered[0] = ad);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mDelivered[0]);
        assertTrue(mDelivered[0].isLoaded());
    }
}
