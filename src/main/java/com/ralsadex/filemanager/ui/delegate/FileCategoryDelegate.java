/*
 * Presents the file-category screen: a three-column category grid, one capacity panel for internal
 * storage and one for a removable card, an analyze button and an ad slot. Storage data arrives as
 * a list of SDCardInfo. showSDCardInfo picks the one-panel or two-panel layout and routes each
 * entry to setInternalData or setExternalData. Those methods fill the size text views through a
 * shared formatter, then call setCapacityBar for that panel's bar. initWidget needs the views
 * already bound, since it configures mRecyclerview; callers then supply the adapter, click
 * listeners and analyze state, and may call loadNativeAd.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFile;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.ui.adapter.FileCategoryAdapter;
import com.ralsadex.filemanager.ui.view.widget.CapacityBar;
import com.ralsadex.filemanager.ui.view.widget.ProgressTextView;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.util.List;

/**
 * 文件录
 */

public class FileCategoryDelegate extends AppDelegate {


    /**
     * Indexes into SDCardInfo.getCategoryFiles(). Music uses SDCardInfo.POSITION_MUSIC, and
     * index 4 (APP_POSITION) is skipped by the capacity bar.
     */
    private static final int IMAGE_POSITION = 1;
    private static final int VIDEO_POSITION = 3;
    private static final int DOUCMENT_POSITION = 5;
    private static final int APP_POSITION = 4;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;


    @BindView(R.id.tv_total_capacity)
    ProgressTextView mTvTotalCapacity;
    @BindView(R.id.tv_used_capacity)
    ProgressTextView mTvUsedCapacity;


    @BindView(R.id.capacity_bar)
    CapacityBar mCapacityBar;

    @BindView(R.id.tv_image_capacity)
    ProgressTextView mTvImageCapacity;

    @BindView(R.id.tv_music_capacity)
    ProgressTextView mTvMusicCapacity;

    @BindView(R.id.tv_video_capacity)
    ProgressTextView mTvVideoCapacity;

    @BindView(R.id.tv_document_capacity)
    ProgressTextView mTvDocumentCapacity;

    @BindView(R.id.tv_other_capacity)
    ProgressTextView mTvOtherCapacity;
    /**
     * Container of the internal panel, used both for its visibility and as its click target.
     */
    @BindView(R.id.internal_root)
    LinearLayout mInternalRoot;
    @BindView(R.id.tv_total_capacity_sdcard)
    ProgressTextView mTvTotalCapacitySdcard;
    @BindView(R.id.tv_used_capacity_sdcard)
    ProgressTextView mTvUsedCapacitySdcard;
    @BindView(R.id.capacity_bar_sdcard)
    CapacityBar mCapacityBarSdcard;
    @BindView(R.id.tv_image_capacity_sdcard)
    ProgressTextView mTvImageCapacitySdcard;
    @BindView(R.id.tv_music_capacity_sdcard)
    ProgressTextView mTvMusicCapacitySdcard;
    @BindView(R.id.tv_video_capacity_sdcard)
    ProgressTextView mTvVideoCapacitySdcard;
    @BindView(R.id.tv_document_capacity_sdcard)
    ProgressTextView mTvDocumentCapacitySdcard;
    @BindView(R.id.tv_other_capacity_sdcard)
    ProgressTextView mTvOtherCapacitySdcard;
    /**
     * Container of the card panel; it becomes visible only on the two-storage path.
     */
    @BindView(R.id.sdcard_root)
    LinearLayout mSdcardRoot;
    @BindView(R.id.rl_analyze)
    RelativeLayout mRlAnalyzing;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.tv_analyze)
    TextView mTvAnalyze;
    @BindView(R.id.big_ad_container)
    FrameLayout mAdsFrameLayout;
    /**
     * One formatter shared by every ProgressTextView here; it turns a raw long size into display
     * text with ToolsUtil.convertStorage.
     */
    private ProgressTextView.IFormatListener mFormatListener = new ProgressTextView.IFormatListener() {
        @Override
        public String format(long number) {
            return ToolsUtil.convertStorage(number);
        }
    };
    /**
     * Created in initRecyclerView and kept as a field; nothing else in this class reads it.
     */
    private GridLayoutManager mGridLayoutManager;

    @Override
    public void initWidget() {
        super.initWidget();
        // This call dereferences mRecyclerview, so the views must be bound before initWidget
        // reaches it.
        initRecyclerView();

    }

    /**
     * 设置默认的sdcard 数据
     */
    public void setDefaultSDCardInfo() {
        // Takes the same display path as showSDCardInfo, using the list held by the
        // GlobalConstants singleton.
        List<SDCardInfo> sdCardInfos = GlobalConstants.getInstance().getSDCardInfos();
        showSDCardInfo(sdCardInfos);
    }

    /**
     * 显示sdcard信息
     */
    public void showSDCardInfo(List<SDCardInfo> sdCardInfos) {
        // Null or empty input returns without touching any view; exactly one entry uses the
        // single-panel layout, and two or more entries use the two-panel layout.
        if (sdCardInfos != null && sdCardInfos.size() > 0) {
            if (sdCardInfos.size() == 1) {
                showOneSDCardInfo(sdCardInfos);
            } else {
                showTwoSDCardInfo(sdCardInfos);
            }
        }
    }

    /**
     * 设置一个存储卡
     *
     * @param sdCardInfos
     */
    private void showOneSDCardInfo(List<SDCardInfo> sdCardInfos) {
        mInternalRoot.setVisibility(View.VISIBLE);
        mSdcardRoot.setVisibility(View.GONE);
        // Only the first entry is shown, and always in the internal panel, whatever its
        // isRemovable value.
        SDCardInfo sdCardInfo = sdCardInfos.get(0);
        setInternalData(sdCardInfo, mCapacityBar);
    }

    /**
     * 设置总容量，图片，音频，视频，文件，其他（跳过应用）
     *
     * @param sdCardInfo
     * @param capacityBar
     */
    private void setCapacityBar(SDCardInfo sdCardInfo, CapacityBar capacityBar) {
        Logger.i("CapacityBar: start setCapacityBar");
        // The total size is set as the bar's full value before any category value is given.
        capacityBar.setFullValue(sdCardInfo.getTotalSize());
        List<CategoryFile> categoryFiles = sdCardInfo.getCategoryFiles();
        int index = 0;
        // Maps list indexes to bar slots as 1→0, 2→1, 3→2, 4 skipped, 5→3, so categoryFiles must
        // hold at least six entries; index 0 is never read.
        for (int i = 1; i < 6; i++) {
            if (i == APP_POSITION) {
                continue;
            }
            // Example: i = 2 falls in 1..3, giving index = 1; i = 5 takes the document branch,
            // giving index = 5 − 2 = 3. Every i that is not skipped hits one branch, so index is
            // always reassigned before use.
            if (i >= IMAGE_POSITION && i <= VIDEO_POSITION) {
                index = i - 1;
            } else if (i == DOUCMENT_POSITION) {
                index = i - 2;
            }
            capacityBar.setCategoryValue(index, categoryFiles.get(i).getSize());

        }
        // Slot 4 takes getOtherSize, which completes slots 0 to 4.
        capacityBar.setCategoryValue(4, sdCardInfo.getOtherSize());
        Logger.i("CapacityBar: end setCapacityBar");
        // Runs only after all values are set; the animation flag is read from GlobalConstants on
        // each call.
        capacityBar.start(GlobalConstants.getInstance().isUseAnim());


    }

    /**
     * 设置内部存储卡数据
     *
     * @param sdCardInfo
     * @param capacityBar
     */
    private void setInternalData(SDCardInfo sdCardInfo, CapacityBar capacityBar) {
        // Each internal-panel text view gets the shared formatter just before its value is set;
        // setExternalData repeats the same sequence on the card-panel views.
        mTvUsedCapacity.setFormatListener(mFormatListener);
        mTvUsedCapacity.setAnimationText(sdCardInfo.getUsedSize(), GlobalConstants.getInstance().isUseAnim());
        mTvTotalCapacity.setFormatListener(mFormatListener);
        mTvTotalCapacity.setAnimationText(sdCardInfo.getTotalSize(), GlobalConstants.getInstance().isUseAnim());

        mTvImageCapacity.setFormatListener(mFormatListener);
        // Reads the fixed indexes 1, POSITION_MUSIC, 3 and 5 from getCategoryFiles, so the list
        // must be long enough for every one of them.
        mTvImageCapacity.setAnimationText(sdCardInfo.getCategoryFiles().get(IMAGE_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvMusicCapacity.setFormatListener(mFormatListener);
        mTvMusicCapacity.setAnimationText(sdCardInfo.getCategoryFiles().get(SDCardInfo.POSITION_MUSIC).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvVideoCapacity.setFormatListener(mFormatListener);
        mTvVideoCapacity.setAnimationText(sdCardInfo.getCategoryFiles().get(VIDEO_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvDocumentCapacity.setFormatListener(mFormatListener);
        mTvDocumentCapacity.setAnimationText(sdCardInfo.getCategoryFiles().get(DOUCMENT_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvOtherCapacity.setFormatListener(mFormatListener);
        mTvOtherCapacity.setAnimationText(sdCardInfo.getOtherSize(), GlobalConstants.getInstance().isUseAnim());
        // The bar arrives as a parameter; both callers on this path pass mCapacityBar.
        setCapacityBar(sdCardInfo, capacityBar);
    }

    /**
     * 设置sdcard上的数据
     *
     * @param sdCardInfo
     */
    private void setExternalData(SDCardInfo sdCardInfo, CapacityBar capacityBar) {
        // Mirrors setInternalData for the card panel; change both together so that the two panels
        // show the same categories.
        mTvUsedCapacitySdcard.setFormatListener(mFormatListener);
        mTvUsedCapacitySdcard.setAnimationText(sdCardInfo.getUsedSize(), GlobalConstants.getInstance().isUseAnim());
        mTvTotalCapacitySdcard.setFormatListener(mFormatListener);
        mTvTotalCapacitySdcard.setAnimationText(sdCardInfo.getTotalSize(), GlobalConstants.getInstance().isUseAnim());

        mTvImageCapacitySdcard.setFormatListener(mFormatListener);
        mTvImageCapacitySdcard.setAnimationText(sdCardInfo.getCategoryFiles().get(IMAGE_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvMusicCapacitySdcard.setFormatListener(mFormatListener);
        mTvMusicCapacitySdcard.setAnimationText(sdCardInfo.getCategoryFiles().get(SDCardInfo.POSITION_MUSIC).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvVideoCapacitySdcard.setFormatListener(mFormatListener);
        mTvVideoCapacitySdcard.setAnimationText(sdCardInfo.getCategoryFiles().get(VIDEO_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvDocumentCapacitySdcard.setFormatListener(mFormatListener);
        mTvDocumentCapacitySdcard.setAnimationText(sdCardInfo.getCategoryFiles().get(DOUCMENT_POSITION).getSize(), GlobalConstants.getInstance().isUseAnim());

        mTvOtherCapacitySdcard.setFormatListener(mFormatListener);
        mTvOtherCapacitySdcard.setAnimationText(sdCardInfo.getOtherSize(), GlobalConstants.getInstance().isUseAnim());
        setCapacityBar(sdCardInfo, capacityBar);
    }

    /**
     * 显示两个存储卡数据
     *
     * @param sdCardInfos
     */
    private void showTwoSDCardInfo(List<SDCardInfo> sdCardInfos) {
        mSdcardRoot.setVisibility(View.VISIBLE);
        // Both panels are made visible before the loop, whichever entries turn out to be
        // removable.
        mInternalRoot.setVisibility(View.VISIBLE);
        for (SDCardInfo sdCardInfo : sdCardInfos) {
            boolean isRemovable = sdCardInfo.isRemovable();
            // Routing depends on isRemovable, not on list order; when several entries share a
            // kind, the last one's values stay on that panel.
            if (isRemovable) {
                setExternalData(sdCardInfo, mCapacityBarSdcard);
            } else {
                setInternalData(sdCardInfo, mCapacityBar);
            }
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_file_category;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Three columns per row; the grid is set up here so that items from the adapter later
        // given to setAdapter have a layout manager.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mRecyclerview.setLayoutManager(mGridLayoutManager);

    }

    /**
     * 设置适配
     */
    public void setAdapter(FileCategoryAdapter categoryAdapter) {
        mRecyclerview.setAdapter(categoryAdapter);
    }

    /**
     * This method and setTwoSdcardInternalClickListener both set mInternalRoot's listener, and a
     * view holds one click listener, so whichever is called last wins.
     */
    public void setOneSdardClickListener(View.OnClickListener listener) {
        mInternalRoot.setOnClickListener(listener);
    }

    public void setTwoSdcardInternalClickListener(View.OnClickListener listener) {
        mInternalRoot.setOnClickListener(listener);
    }

    /**
     * Sets the click listener of the card panel only.
     */
    public void setTwoSdcardSdcardClickListener(View.OnClickListener listener) {
        mSdcardRoot.setOnClickListener(listener);
    }

    public void setAnalyzeClickListener(View.OnClickListener listener) {
        mRlAnalyzing.setOnClickListener(listener);
    }

    /**
     * true shows the spinner and the analyzing label; false hides the spinner with GONE, so it
     * takes no space, and restores the analyze label.
     */
    public void setAnalyzeViewStatus(boolean isAnalyze) {
        if (isAnalyze) {
            mPbLoading.setVisibility(View.VISIBLE);
            mTvAnalyze.setText(getActivity().getResources().getString(R.string.home_btn_analyzing));
        } else {
            mPbLoading.setVisibility(View.GONE);
            mTvAnalyze.setText(getActivity().getResources().getString(R.string.home_btn_analyze));

        }
    }

    public RecyclerView.Adapter getAdapter() {
        // Returns null until setAdapter has supplied one.
        return mRecyclerview.getAdapter();
    }

    public void loadNativeAd(Context context) {
        // The result arrives through the listener. Only the loaded case is handled here, and it
        // places the ad into mAdsFrameLayout under the same home type used for the request.
        ADManager.getInstance().loadNativeAd(ADManager.TYPE_HOME, context, new ADManager.ADResultListener() {
            @Override
            public void onNativeAdLoaded(HKNativeAd ad) {
                Log.i("adSdk", "广告回传成功");
                ADManager.getInstance().showAd(ADManager.TYPE_HOME, mAdsFrameLayout, ad, getActivity());
            }
        });

    }



}
