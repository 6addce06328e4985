/*
 * Drives the junk-clean completion screen. It supplies the root and title layouts and turns on the
 * base layout. It then sets the title and hides the arrow and the inherited more-actions button.
 * The screen shows either the freed size or a no-junk panel, and it can load a native ad into the
 * ad frame. The bound view fields are filled by the generated ViewBinder, so initWidget,
 * setCleanResult and the ad callback need binding to have run first.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.ui.activity.FileCategoryImageViewActivity;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.ToolsUtil;

public class CleanJunkCompleteDelegate extends AppDelegate {
    @BindView(R.id.big_ad_container)
    FrameLayout mAdsFrameLayout;
    @BindView(R.id.btn_protect_new)
    Button btnForwardSafebox;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    RelativeLayout iv_back;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.ll_no_junk)
    LinearLayout llCleanNoJunkInfo;
    @BindView(R.id.ll_text_right)
    LinearLayout llCleanUnitInfo;
    @BindView(R.id.tv_clean_size)
    TextView tvCLeanJunkSize;
    @BindView(R.id.tv_clean_unit)
    TextView tvCLeanJunkUnit;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_junk_clean_complete;
    }

    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_category_title_layout;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    /**
     * Runs from the debounced listener that the ViewBinder attaches to iv_back.
     */
    @OnClick(R.id.iv_back)
    void activityBack() {
        BackpressedUtil.finishActivity(getActivity());
    }

    @OnClick(R.id.btn_protect_new)
    void forwardToSafebox() {

        // The intent is built from the current activity before that activity is passed to
        // finishActivitySelf.
        Intent intent = new Intent(getActivity(), FileCategoryImageViewActivity.class);
        BackpressedUtil.finishActivitySelf(getActivity());
        BackpressedUtil.startActivity(intent);
        // The analytics event is sent after the navigation calls have been made.
        getTracker().send(AnalyticsParams.mTrackerJunkCleanEndProtectNow);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        tv_title.setText(getActivity().getString(R.string.junk_clean_complete));
        iv_arrow.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);
    }

    public void setCleanResult(long cleanzSize) {

        // Zero means nothing was freed, so the size text and unit row are hidden and the no-junk
        // panel is shown. For any other value, including a negative one, getSizeShow returns the
        // number at index 0 and the unit at index 1, and visibilities keep their current state.
        if (cleanzSize == 0) {
            tvCLeanJunkSize.setVisibility(View.GONE);
            llCleanUnitInfo.setVisibility(View.GONE);
            llCleanNoJunkInfo.setVisibility(View.VISIBLE);
        } else {
            String[] mCleanSize = ToolsUtil.getSizeShow(cleanzSize);
            tvCLeanJunkSize.setText(mCleanSize[0]);
            tvCLeanJunkUnit.setText(mCleanSize[1]);
        }

    }

    public void loadNativeAd(final Context context) {
        // The listener fires when the TYPE_CLEAN native ad arrives. It hands the ad to ADManager,
        // which shows it in mAdsFrameLayout for the current activity.
        ADManager.getInstance().loadNativeAd(ADManager.TYPE_CLEAN, context, new ADManager.ADResultListener() {
            @Override
            public void onNativeAdLoaded(HKNativeAd hkNativeAd) {
                Log.i("adSdk", "广告回传成功");
                ADManager.getInstance().showAd(ADManager.TYPE_CLEAN, mAdsFrameLayout, hkNativeAd, getActivity());
            }
        });
    }
}
