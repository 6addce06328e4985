/*
 * Reads and writes long and string settings in one private preferences file through a single
 * shared instance; each call looks the file up again.
 */
package com.ralsadex.filemanager.data.bizz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class PreferHelper {

    private static final String PREF_NAME = "filemanager_settings";
    private static final PreferHelper sInstance = new PreferHelper();

    public static PreferHelper getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        // Going through the application context means these calls keep no activity alive,
        // whichever context is passed in.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public long getPrefLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public void setSettingLong(Context context, String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void setSettingString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
