/*
 * Turns byte counts into display strings built on getSizeShow's {value, unit} pair, and converts
 * dp to pixels.
 */
package com.ralsadex.filemanager.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Size formats and unit conversion for the screens.
 */
public class ToolsUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** {value, unit}: 1536 gives {"1.50", "KB"}; below 1 KB the value has no decimals. */
    public static String[] getSizeShow(long size) {
        if (size < 0) {
            // Negative sizes are shown as 0 B.
            size = 0;
        }
        int unit = 0;
        double value = size;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB, so sizes past 1024
        // TB stay in TB: 2048 TB gives "2048.00".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.2f", value);
        return new String[]{number, UNITS[unit]};
    }

    /** "1.50 GB". */
    public static String convertStorage(long size) {
        String[] show = getSizeShow(size);
        return show[0] + " " + show[1];
    }

    /** The junk header's size: one decimal, no space ("12.3MB"). */
    public static String formatSizeForJunkHeader(long size) {
        String[] show = getSizeShow(size);
        String value = show[0];
        if (value.indexOf('.') > 0) {
            // Drops the last digit, truncating rather than rounding: "12.34" becomes "12.3"; byte
            // values have no dot and stay whole, as in "512B".
            value = value.substring(0, value.length() - 1);
        }
        return value + show[1];
    }

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5, so 5.
        return (int) (dp * scale + 0.5f);
    }
}
