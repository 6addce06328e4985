/*
 * Binds a screen to a view delegate of the class the subclass names. The delegate is built,
 * inflated with no parent and set as the content view before any subclass hook runs, so the hooks
 * can reach its widgets. One dialog holder per screen shows percentage progress. Teardown closes
 * that dialog, then lets the platform finish, then destroys the delegate.
 */
package com.ralsadex.mvp.presenter;

import android.os.Bundle;

import com.ralsadex.filemanager.ui.delegate.AppDelegate;
import com.ralsadex.mvp.utils.ProgressDialogHolder;
import com.ralsadex.mvp.BaseActivity;

/**
 * A screen whose view lives in a delegate. onCreate builds, inflates and binds the delegate, sets it
 * as the content, then runs initWidget, initData, initView and bindEvenListener in that order.
 */
public abstract class ActivityPresenter<T extends AppDelegate> extends BaseActivity {

    protected T mViewDelegate;
    private final ProgressDialogHolder mPercentDialog = new ProgressDialogHolder();

    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDelegateClass must return a concrete delegate class, since an instance of it is
        // created here on every onCreate.
        mViewDelegate = AppDelegate.newInstance(getDelegateClass());
        mViewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        // The delegate's root view only exists after create, so this call has to come after it.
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
        mPercentDialog.showPercent(this, percent);
    }

    public void hideProgress() {
        mPercentDialog.hide();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so that no progress dialog stays up over a screen that is
        // going away.
        hideProgress();
        super.onDestroy();
        // The delegate is torn down last, after the platform's own onDestroy has run.
        mViewDelegate.destroy();
    }
}
