/*
 * Base for a screen's view object. newInstance builds a subclass through its no-argument
 * constructor, and create inflates the layout and binds the ButterKnife fields. initWidget is a
 * hook for subclasses, and destroy releases the bindings. The helpers for the activity, progress,
 * toast and tracker all read rootView, so create must run before them.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.mvp.utils.ProgressDialogHolder;

/**
 * The view half of a screen. With useBaseLayout the content sits below a title bar that holds the
 * custom title layout and the "more" button; otherwise the root layout is inflated alone.
 */
public abstract class AppDelegate {

    protected View rootView;
    protected View mBtnActionMore;
    private View mToolbar;
    private Unbinder mUnbinder;
    private final ProgressDialogHolder mProgressDialog = new ProgressDialogHolder();

    /**
     * The class needs an accessible no-argument constructor. A failure is rethrown unchecked with
     * the class named in the message.
     */
    public static <T extends AppDelegate> T newInstance(Class<T> delegateClass) {
        try {
            return delegateClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("cannot create " + delegateClass, e);
        }
    }

    /**
     * In base-layout mode 0 means no content; without the base layout this must be a real layout.
     */
    public abstract int getRootLayoutId();

    /**
     * Returning 0 leaves the title container empty.
     */
    protected int getCustomTitleLayoutId() {
        return 0;
    }

    public boolean useBaseLayout() {
        return false;
    }

    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (useBaseLayout()) {
            // attachToRoot is false here, so the caller must add rootView to the container itself.
            rootView = inflater.inflate(R.layout.base_delegate_layout, container, false);
            mToolbar = rootView.findViewById(R.id.toolbar);
            mBtnActionMore = rootView.findViewById(R.id.btn_action_more);
            if (getCustomTitleLayoutId() != 0) {
                inflater.inflate(getCustomTitleLayoutId(), (ViewGroup) rootView.findViewById(R.id.base_title_container), true);
            }
            if (getRootLayoutId() != 0) {
                inflater.inflate(getRootLayoutId(), (ViewGroup) rootView.findViewById(R.id.base_content_container), true);
            }
        } else {
            rootView = inflater.inflate(getRootLayoutId(), container, false);
        }
        // Binding runs after all layouts are in place, so fields in the title and content layouts
        // are found too.
        mUnbinder = ButterKnife.bind(this, rootView);
    }

    public View getRootView() {
        return rootView;
    }

    public void initWidget() {
    }

    /** Clears the bindings once; a second call does nothing. */
    public void destroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    public View getToolbar() {
        return mToolbar;
    }

    public Activity getActivity() {
        Context context = rootView.getContext();
        // Walks down the ContextWrapper chain because the view's context may wrap the activity. If
        // the chain ends without an Activity, the cast throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public AnalyticsParams.Tracker getTracker() {
        // A new Tracker is built on every call.
        return new AnalyticsParams.Tracker(rootView.getContext());
    }

    /**
     * Shows a modal progress dialog with the given message; a second call only changes the text.
     */
    public void showProgress(int resId) {
        mProgressDialog.showMessage(getActivity(), getActivity().getString(resId));
    }

    public void hideProgress() {
        mProgressDialog.hide();
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
