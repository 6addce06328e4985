/*
 * Shows the junk-clean completion screen: a fixed title, the arrow and more button hidden, and a
 * flame animation view inflated from a ViewStub in initWidget. startCleanAnim loads the cleaned
 * junk types and the icon views into that view, records the cleaned size, then starts the
 * animation. restoreCleanResult shows the recorded result again. The cleaned size is read from
 * JunkManager, saved to preferences under "cleanResult", and split into a value and a unit for
 * display. startCleanAnim and restoreCleanResult need initWidget to have run; stopCleanAnim,
 * setCleanResult and loadNativeAd check for a null view.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.data.bizz.PreferHelper;
import com.ralsadex.filemanager.ui.view.widget.clean.CleanAnimaFlameView;
import com.ralsadex.filemanager.ui.view.widget.clean.DragableLayout;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.util.List;

public class CleanJunkAnimDelegate extends AppDelegate {

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_clean_junk_frame;
    }
    @Override
    protected int getCustomTitleLayoutId() {
        return R.layout.activity_category_title_layout;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    RelativeLayout iv_back;

    @OnClick(R.id.iv_back)
    void activityBack() {
        BackpressedUtil.finishActivity(getActivity());
    }

    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    /**
     * Set only in initWidget, from the inflated stub; it is null before that.
     */
    CleanAnimaFlameView mCleanAnimView;

    @Override
    public void initWidget() {
        super.initWidget();

        tv_title.setText(getActivity().getString(R.string.junk_clean_complete));
        iv_arrow.setVisibility(View.GONE);
        mBtnActionMore.setVisibility(View.GONE);

        // Inflating replaces the ViewStub in the layout, so this lookup and inflate work only once
        // per layout.
        ViewStub mStubFlame = (ViewStub) getActivity().findViewById(R.id.stub_clean_flame);
        View mView = mStubFlame.inflate();
        mCleanAnimView = (CleanAnimaFlameView) mView.findViewById(R.id.view_cleananima);

    }

    public void startCleanAnim(List<JunkChildType> junkInfoList, List<ImageView> imgs, boolean isItemExpand) {

        // The queue is cleared before the new list is set, so this run starts from the given types
        // only.
        mCleanAnimView.clearJunkChildTypeQueue();
        mCleanAnimView.setJunkChildTypeList(junkInfoList);
        /**
         * 设置废弃数据抛射的view
         */
        setImages(imgs, isItemExpand);

        /**
         * 添加清理垃圾的动画界面，并且增加各种动画效果
         */
        addCleanAnimSize(mCleanAnimView);
        mCleanAnimView.startCleanAnimation(1500);
        // No reveal animation opens this screen, so its share of the end latch is given at once.
        mCleanAnimView.onJunkRevealAnimationEnd();
    }

    public void restoreCleanResult() {
        setCleanResult();
        mCleanAnimView.restoreCleanResult();
    }

    private void setImages(List<ImageView> imgs, boolean isItemExpand) {
        // The given image views are used only when the item is expanded and the list is non-empty.
        if (isItemExpand && imgs != null && imgs.size() > 0) {
            mCleanAnimView.setViewList(imgs);

        } else {
            // Otherwise the int overload is called with 6.
            mCleanAnimView.setViewList(6);
        }

    }

    public void stopCleanAnim() {
        if (mCleanAnimView != null) {
            mCleanAnimView.cleanEnd();
        }
    }

    private void addCleanAnimSize(CleanAnimaFlameView cleanAnimView) {
        // Records and displays the cleaned size before the animation starts.
        setCleanResult();

        // Both callbacks are empty, so nothing extra happens on animation events or on a drag out.
        cleanAnimView.setmCleanCallback(new AnimatorListenerAdapter() {
        }, new DragableLayout.DragLayoutCallback() {
            @Override
            public void onDragOut() {
            }
        });

    }

    public void setCleanResult() {
        // The size is saved to preferences before the null check below, so it is stored even when
        // no animation view exists yet.
        long clearData = JunkManager.getInstance().getCleanEndDataSize();
        PreferHelper.getInstance().setSettingLong(getActivity(), "cleanResult", clearData);

        // getSizeShow returns a value at index 0 and its unit at index 1, as the two setters below
        // use them.
        String[] cleanSizeInfo = ToolsUtil.getSizeShow(clearData);
        if (mCleanAnimView == null) {
            return;
        }
        mCleanAnimView.setmCleanedValue(cleanSizeInfo[0]);
        mCleanAnimView.setmCleanedUnit(cleanSizeInfo[1]);
    }

    /**
     * Skipped silently when initWidget has not created the animation view.
     */
    public void loadNativeAd(Context context){
        if (mCleanAnimView != null) {
            mCleanAnimView.loadNativeAd(context);
        }
    }
}
