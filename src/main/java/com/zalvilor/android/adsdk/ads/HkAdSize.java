/*
 * Immutable banner size in dp, with sentinel values for full screen width and smart banner height
 * that are resolved against the device when read. The getters return dp, the InPixels methods
 * return pixels, and getAdSize maps a constant's name to the shared instance. Width and height
 * travel through a Parcel as two ints, in that order.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.adsdk.ads.util.AdSizeUtils;

/**
 * <p>   横幅广告运行尺寸
 */
public final class HkAdSize implements Parcelable {
    private int width;
    private int height;


    public static final HkAdSize BANNER = new HkAdSize(320, 50);
    public static final HkAdSize FULL_BANNER = new HkAdSize(468, 60);
    public static final HkAdSize LARGE_BANNER = new HkAdSize(320, 100);
    public static final HkAdSize LEADERBOARD = new HkAdSize(728, 90);
    public static final HkAdSize MEDIUM_RECTANGLE = new HkAdSize(300, 250);
    public static final HkAdSize WIDE_SKYSCRAPER = new HkAdSize(160, 600);
    // -1 为全屏宽度，-2 为自适应高度
    public static final HkAdSize SMART_BANNER = new HkAdSize(-1, -2);

    /**
     * Non-negative sizes are accepted as given. The only negative widths allowed are -1 and -3,
     * and the only negative heights are -2 and -4; anything else throws.
     */
    private HkAdSize(int width, int height) {
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        } else if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }

        this.width = width;
        this.height = height;
    }


    public int getWidth(Context context) {
        // -1 is resolved to the current screen width, read in pixels and converted to dp. Other
        // widths, including -3, come back unchanged.
        if (width == -1) {
            return AdSizeUtils.pxToDp(context, context.getResources().getDisplayMetrics().widthPixels);
        } else {
            return width;
        }
    }

    public int getHeight(Context context) {
        // -2 asks AdSizeUtils for the smart banner height in pixels and converts it to dp.
        // getHeightInPixels uses the same pixel value without conversion.
        if (height == -2) {
            return AdSizeUtils.pxToDp(context, AdSizeUtils.getSmartBannerHeight(context));
        } else {
            return height;
        }
    }

    public int getHeightInPixels(Context context) {
        switch (height) {
            case -2:
                return AdSizeUtils.getSmartBannerHeight(context);

            default:
                return AdSizeUtils.dpToPx(context, height);
        }
    }

    public int getWidthInPixels(Context context) {
        switch (width) {
            case -1:
                return context.getResources().getDisplayMetrics().widthPixels;

            default:
                return AdSizeUtils.dpToPx(context, width);
        }
    }


    public static HkAdSize getAdSize(String size) {
        HkAdSize adSize = null;
        // Null or empty input gives null rather than an exception. Names are matched
        // case-sensitively, and any other string throws IllegalArgumentException.
        if (size == null || "".equals(size)) {
            return adSize;
        }

        if ("BANNER".equals(size)) {
            adSize = BANNER;
        } else if ("FULL_BANNER".equals(size)) {
            adSize = FULL_BANNER;
        } else if ("LARGE_BANNER".equals(size)) {
            adSize = LARGE_BANNER;
        } else if ("LEADERBOARD".equals(size)) {
            adSize = LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(size)) {
            adSize = MEDIUM_RECTANGLE;
        } else if ("WIDE_SKYSCRAPER".equals(size)) {
            adSize = WIDE_SKYSCRAPER;
        } else if ("SMART_BANNER".equals(size)) {
            adSize = SMART_BANNER;
        } else {
            throw new IllegalArgumentException("Invalid string for adSize");
        }

        return adSize;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Used by CREATOR. It skips the constructor's checks and builds a new object, so an
     * unparcelled BANNER is not the same object as the BANNER constant.
     */
    protected HkAdSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<HkAdSize> CREATOR = new Parcelable.Creator<HkAdSize>() {
        @Override
        public HkAdSize createFromParcel(Parcel source) {
            return new HkAdSize(source);
        }

        @Override
        public HkAdSize[] newArray(int size) {
            return new HkAdSize[size];
        }
    };
}
