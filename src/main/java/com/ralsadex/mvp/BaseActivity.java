/*
 * Every screen gets a getActivity that returns itself, so code shared with fragments can call it,
 * and gets a new analytics tracker bound to it on each call.
 */
package com.ralsadex.mvp;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.ralsadex.filemanager.data.bizz.AnalyticsParams;

/**
 * Plain base activity: the screen itself and its analytics tracker.
 */
public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }

    public AnalyticsParams.Tracker getTracker() {
        return new AnalyticsParams.Tracker(this);
    }
}
