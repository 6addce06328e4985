package com.ralsadex.mvp.presenter;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.ralsadex.filemanager.ui.delegate.AppDelegate;
import com.ralsadex.mvp.BaseActivity;

/**
 * A screen whose view lives in a delegate. onCreate builds, inflates and binds the delegate, sets it
 * as the content, then runs initWidget, initData, initView and bindEvenListener in that order.
 */
public abstract class ActivityPresenter<T extends AppDelegate> extends BaseActivity {

    protected T mViewDelegate;
    private ProgressDialog mPercentDialog;

    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDelegate = AppDelegate.newInstance(getDelegateClass());
        mViewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(mViewDelegate.getRootView());
        mViewDelegate.initWidget();
        initData();
        initView();
        bindEvenListener();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void bindEvenListener() {
    }

    /**
     * Shows (or updates) a percentage progress dialog, e.g. while files go into the safe box.
     */
    public void setCustomProgress(int percent) {
        if (mPercentDialog == null) {
            mPercentDialog = new ProgressDialog(this);
            mPercentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPercentDialog.setMax(100);
            mPercentDialog.setCancelable(false);
        }
        mPercentDialog.setProgress(percent);
        if (!mPercentDialog.isShowing()) {
            mPercentDialog.show();
        }
    }

    public void hideProgress() {
        if (mPercentDialog != null && mPercentDialog.isShowing()) {
            mPercentDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
        mViewDelegate.destroy();
    }
}
