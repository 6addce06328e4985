/*
 * Banner view group that hands setup, loading and lifecycle calls to a BannerAdDelegate and sizes
 * itself around its first child. Every public method checks that the delegate exists, and all of
 * them except destory catch exceptions and print them. Measuring uses the first visible child's
 * size, or the ad size in pixels when there is no such child, and layout centres that child within
 * the view's bounds.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.delegate.BannerAdDelegate;
import com.zalvilor.android.adsdk.ads.util.AdLogger;

/**
 * A view that displays banner ads.
 */
public class HkBaseAdView extends ViewGroup {


    /**
     * Created in the constructors only when the context is not null. Otherwise it stays null and
     * the forwarding methods do nothing.
     */
    private BannerAdDelegate bannerDelegate;

    public HkBaseAdView(Context context) {
        super(context);
        if (context == null) {
            AdLogger.logWarning("param error : %s", "context can not be null");
            return;
        }
        // The delegate receives this view and null attributes.
        bannerDelegate = new BannerAdDelegate(this, null);


    }

    public HkBaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            AdLogger.logWarning("param error : %s", "context can not be null");
            return;
        }

        // The attributes given to this constructor are passed on to the delegate.
        bannerDelegate = new BannerAdDelegate(this, attrs);

    }


    /**
     * Sets an {@link HkAdListener}
     *
     * @param adListener
     */
    public void setAdListner(HkAdListener adListener) {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.setAdListener(adListener);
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
            if (bannerDelegate != null) {
                bannerDelegate.setAdUnitId(adUnitId);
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
            if (bannerDelegate != null) {
                // Returns null when the delegate is missing or throws.
                return bannerDelegate.getAdUnitId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAdSize(HkAdSize size) {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.setAdSize(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public HkAdSize getAdSize() {
        try {
            if (bannerDelegate != null) {
                return bannerDelegate.getAdSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 请求新广告，确保enable 监听 {@link HkAdListener}
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadAd(HkAdRequest adRequest) {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.loadAd(adRequest);
            }
        } catch (Exception e) {
            // An exception here can only come from the delegate's loadAd, so the delegate is set.
            // A listener, if one is set, receives failure code 5 instead of a printed stack trace.
            if (bannerDelegate.getAdListener() == null) {
                e.printStackTrace();
            } else {
                bannerDelegate.getAdListener().onAdFailedLoad(5);
            }
        }
    }

    public void pause() {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destory() {
        // Not wrapped in try, so an exception from the delegate's destroy reaches the caller.
        if (bannerDelegate != null) {
            bannerDelegate.destroy();
        }
    }

    public void show() {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (bannerDelegate != null) {
                bannerDelegate.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first child is laid out, and a GONE child is skipped. It is centred at its own
     * measured size. For example, bounds 400 wide with a child measured 320 wide give
     * childLeft 40.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getChildAt(0);

        if (child != null && child.getVisibility() != GONE) {
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            final int childLeft = (r - l - width) / 2;
            // A child larger than the bounds gets a negative offset. For example, bounds 300 tall
            // with a child 320 tall give childTop -10, so the child overflows equally on both
            // sides.
            final int childTop = (b - t - height) / 2;

            child.layout(childLeft, childTop, childLeft + width, childTop
                    + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;

        final View child = getChildAt(0);

        if (child != null && child.getVisibility() != GONE) {

            // measureChild applies this view's padding and the child's layout params to the parent
            // specs before the child is measured.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

        } else {
            // With no visible child, the space reserved is the ad size in pixels. If no ad size is
            // set, width and height stay 0 and only the minimums below apply.
            final HkAdSize adSize = getAdSize();
            if (null != adSize) {
                final Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        // resolveSize honours the parent's spec: EXACTLY uses the spec size, AT_MOST caps the
        // wanted size and UNSPECIFIED keeps it. For example, 320 wanted under AT_MOST 300 measures
        // 300.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec));

    }
}
