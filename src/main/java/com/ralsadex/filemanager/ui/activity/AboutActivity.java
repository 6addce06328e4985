/*
 * Shows the about screen through its delegate. Each resume and pause is also reported to the Umeng
 * MobclickAgent, which keeps the two calls paired for session tracking.
 */
package com.ralsadex.filemanager.ui.activity;

import com.ralsadex.filemanager.ui.delegate.AboutDelegate;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends ActivityPresenter<AboutDelegate> {

    @Override
    protected Class<AboutDelegate> getDelegateClass() {
        return AboutDelegate.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported after the framework resume, matching the onPause report below, so analytics
        // sees each visible period once.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
