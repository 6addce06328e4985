/*
 * Describes the About screen to the base delegate. It supplies the root and title layouts, opts
 * into the base layout, and in initWidget fills the title and the app version while hiding the
 * arrow and the inherited action button. The generated AboutDelegate$$ViewBinder fills the
 * annotated fields and routes clicks to the four handler methods.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.utils.DeviceUtil;

public class AboutDelegate extends AppDelegate {

    /**
     * Fields are package-private so that the generated binder in this package can assign them
     * directly.
     */
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    RelativeLayout iv_back;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.btn_google_play)
    Button btn_google;


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_category_title_layout;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        tv_title.setText(BaseApplication.getContext().getString(R.string.about));
        // The arrow and the action-more button from the shared title layout are hidden on this
        // screen.
        iv_arrow.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);

        // Shows the version name that DeviceUtil reads through the current activity.
        tv_version.setText(DeviceUtil.getVersionName(getActivity()));

    }

    @OnClick(R.id.iv_back)
    void activityBack() {
        getActivity().finish();
    }

    @OnClick(R.id.btn_google_play)
    void forwordToGooglePlay() {
        String appPackageName = getActivity().getPackageName();
        // The market: link is tried first; if no app can handle it, ActivityNotFoundException is
        // caught and the same listing opens as a web link.
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @OnClick(R.id.tv_left)
    void forwordToTerms() {
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(""));
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.tv_right)
    void forwordToPolicy() {
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(""));
        getActivity().startActivity(intent);
    }

}
