/*
 * Binds a fragment page to a view delegate of the class the subclass names. The delegate object is
 * made in onCreate and lives as long as the fragment. Its view is built in onCreateView and torn
 * down in onDestroyView, so each time the view is recreated the same delegate inflates again.
 * Unlike the activity version, it has no initView hook. Progress dialogs are shown with the host
 * activity as their context.
 */
package com.ralsadex.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.filemanager.ui.delegate.AppDelegate;
import com.ralsadex.mvp.utils.ProgressDialogHolder;

/**
 * A page whose view lives in a delegate. The view is inflated and bound in onCreateView, then
 * initWidget, initData and bindEvenListener run once it is created.
 */
public abstract class FragmentPresenter<T extends AppDelegate> extends Fragment {

    protected T mViewDelegate;
    private final ProgressDialogHolder mPercentDialog = new ProgressDialogHolder();

    protected abstract Class<T> getDelegateClass();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView, so it already exists when the view is first
        // inflated and it survives onDestroyView.
        mViewDelegate = AppDelegate.newInstance(getDelegateClass());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container the fragment is placed in is passed on, where the activity version passes
        // none.
        mViewDelegate.create(inflater, container, savedInstanceState);
        return mViewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after onCreateView has returned the delegate's root, so the widgets are
        // already inflated.
        mViewDelegate.initWidget();
        initData();
        bindEvenListener();
    }

    protected void initData() {
    }

    protected void bindEvenListener() {
    }

    /**
     * Shows (or updates) a percentage progress dialog, e.g. while files go into the safe box.
     */
    public void setCustomProgress(int percent) {
        // The dialog is made with the host activity as context, so this needs the fragment to be
        // attached.
        mPercentDialog.showPercent(getActivity(), percent);
    }

    public void hideProgress() {
        mPercentDialog.hide();
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed before the view goes, so it never outlives the page it reports on.
        hideProgress();
        super.onDestroyView();
        // Only the delegate's view side is torn down here; the delegate object is kept for a later
        // onCreateView.
        mViewDelegate.destroy();
    }
}
