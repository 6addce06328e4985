/*
 * Keeps the application context in a static field for code without a Context, then sets up logging
 * and ads when the process starts.
 */
package com.ralsadex.filemanager;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.utils.ADManager;

/**
 * The application. Its context is read from static initialisers, so it is set before any screen loads.
 */
public class BaseApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything run later in onCreate can already read it. Before onCreate runs,
        // getContext returns null.
        sContext = getApplicationContext();
        Logger.addLogAdapter(new AndroidLogAdapter());
        ADManager.getInstance().initAdsSDK(this);
    }
}
