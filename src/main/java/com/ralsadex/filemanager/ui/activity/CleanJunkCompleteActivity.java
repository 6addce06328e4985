/*
 * Shows how much junk was cleaned. initView reads the cleaned data size from JunkManager, stores
 * it in mCleanResult and passes it to the delegate. On destroy, a size of 0 makes the activity
 * stop the JunkManager scan. Resuming records an analytics session and loads a native ad, and back
 * presses finish the activity through BackpressedUtil.
 */
package com.ralsadex.filemanager.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.ui.delegate.CleanJunkCompleteDelegate;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * MVP Mode: ProxyActivity
 */
public class CleanJunkCompleteActivity extends ActivityPresenter<CleanJunkCompleteDelegate> {
    /**
     * Defaults to 0 until initView runs, and that value drives the stopScan decision in onDestroy.
     */
    private long mCleanResult;

    @Override
    protected Class<CleanJunkCompleteDelegate> getDelegateClass() {
        return CleanJunkCompleteDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetScanStatus();
    }

    @Override
    protected void initView() {
        super.initView();
        // The size is read once here and not refreshed later, for example on resume.
        mCleanResult = JunkManager.getInstance().getCleanEndDataSize();
        mViewDelegate.setCleanResult(mCleanResult);
    }

    /**
     * reset junk scan status
     */
    private void resetScanStatus() {
        // For example, a cleaned size of 0 calls stopScan, while 1024 leaves the scan state as it
        // is.
        if (0 == mCleanResult) {
            JunkManager.getInstance().stopScan();
        }
    }


    @Override
    public void onBackPressed() {
        BackpressedUtil.finishActivity(this);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Log.i("adSdk", "加载广告");
        mViewDelegate.loadNativeAd(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }


}
