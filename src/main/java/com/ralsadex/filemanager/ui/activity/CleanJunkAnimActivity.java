/*
 * Hosts the junk-cleaning animation screen. Data initialisation tells the JunkManager singleton to
 * start cleaning, then starts the delegate's animation from the globally stored CleanAnimData. The
 * registered clean callback stops that animation when onCleanEnd arrives. The activity also
 * subscribes to the "analyze_end_notify_action" bus event, whose handler does nothing. On destroy
 * it unregisters both subscriptions and stops scanning. When recreated from saved state, it
 * reloads the cleaned size from preferences into JunkManager and asks the delegate to restore the
 * result view.
 */
package com.ralsadex.filemanager.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;

import com.ralrobex.spaceplus.cleansdk.junk.cleanmgr.CleanCallback;
import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.JunkCommonCallback;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.data.bizz.PreferHelper;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.events.AnalyzeEndNotifyAction;
import com.ralsadex.filemanager.logic.model.junkclean.CleanAnimData;
import com.ralsadex.filemanager.ui.delegate.CleanJunkAnimDelegate;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CleanJunkAnimActivity extends ActivityPresenter<CleanJunkAnimDelegate> {
    /**
     * Kept so the exact Observable returned by register can be handed back to unregister in
     * onDestroy.
     */
    private Observable<AnalyzeEndNotifyAction> mAnalyzeEndNotifyObservable;
    /**
     * The handler body is empty, so bus events are received but have no effect on this screen.
     */
    private Action1<AnalyzeEndNotifyAction> mAnalyzeEndNotifyEvent = new Action1<AnalyzeEndNotifyAction>() {
        @Override
        public void call(AnalyzeEndNotifyAction action) {
        }
    };

    @Override
    protected Class<CleanJunkAnimDelegate> getDelegateClass() {
        return CleanJunkAnimDelegate.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key string must match the one passed to unregister in onDestroy, or the subscription
        // is not removed.
        mAnalyzeEndNotifyObservable = RxBusHelper.get().register("analyze_end_notify_action",
                AnalyzeEndNotifyAction.class);
        mAnalyzeEndNotifyObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(mAnalyzeEndNotifyEvent);
        // Paired with unregister in onDestroy so the JunkManager singleton drops this callback
        // when the activity goes away.
        JunkManager.getInstance().register(mJunkCleanCallback);
        // A non-null bundle means the activity is being recreated. The cleaned size then comes
        // from the "cleanResult" preference, defaulting to 0, rather than from the bundle, whose
        // string is only logged.
        if (savedInstanceState != null) {
            String cleanResult = savedInstanceState.getString("restoreState");
            JunkManager.getInstance().setCleanEndDataSize(PreferHelper.getInstance().getPrefLong(this, "cleanResult", 0L));
            mViewDelegate.restoreCleanResult();
            Logger.i("onSaveInstanceState:restoreState" + cleanResult);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, and the activity is finished through
        // BackpressedUtil instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackpressedUtil.finishActivity(getActivity());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("analyze_end_notify_action", mAnalyzeEndNotifyObservable);
        // Scanning is stopped whenever this screen is destroyed, whether or not cleaning has
        // finished.
        JunkManager.getInstance().stopScan();
        JunkManager.getInstance().unregister(mJunkCleanCallback);

    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void initData() {
        super.initData();
        // Cleaning starts before the animation, and completion is reported back through
        // mJunkCleanCallback.onCleanEnd.
        JunkManager.getInstance().startClean();
        startCleanJunkAnim();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only a marker string is saved; the cleaned size itself is restored from preferences in
        // onCreate.
        outState.putString("restoreState", "restoreCleanResult");
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private CleanCallback mJunkCleanCallback = new JunkCommonCallback() {

        @Override
        public void onCleanStart() {
            super.onCleanStart();
            Logger.i("onCleanStart: start");
        }

        @Override
        public void onNeedNotClean() {
            super.onNeedNotClean();
        }

        @Override
        public void onCleanEnd(long l) {
            // The super call comes first so the shared JunkCommonCallback handling runs before the
            // animation is stopped. Here l is only logged.
            super.onCleanEnd(l);
            Logger.i("onCleanEnd: end l:" + l);
            mViewDelegate.stopCleanAnim();
        }

    };

    private void startCleanJunkAnim() {
        // Preloads a native ad of the clean type while the animation plays.
        ADManager.getInstance().preloadNativeAd(ADManager.TYPE_CLEAN, this);
        CleanAnimData mData = GlobalConstants.getInstance().getCleanAnimData();
        // When no CleanAnimData is stored globally, no animation is started.
        if (mData != null) {
            mViewDelegate.startCleanAnim(mData.mJunkChildTypes, mData.mViewList, mData.mIsNeedExpand);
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
        mViewDelegate.loadNativeAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
