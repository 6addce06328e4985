/*
 * Keeps one app-wide set of three native ad slots, each pairing an ad unit id with the ad last
 * requested for it and at most one waiting listener. initAdsSDK has to run first: it starts the
 * SDK and fills the slots, so indexes 0 to 2 select them. preloadNativeAd and loadNativeAd start
 * requests whose load callback hands the slot's ad to the stored listener, and whose failure
 * callback empties the slot. showAd puts a loaded ad into a container and empties its slot, so the
 * next load requests a fresh ad.
 */
package com.ralsadex.filemanager.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.view.NativeViewBuild;

import java.util.ArrayList;

public class ADManager {
    /**
     * getInstance's double-checked locking depends on this field being volatile, so no thread sees
     * a partly built manager.
     */
    private static volatile ADManager instance = null;

    /**
     * Values 0 to 2 match slot positions in mAdList and are what showAd expects as its type.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_CLEAN = 1;
    public static final int TYPE_BOX = 2;
    /**
     * Empty until initAdsSDK runs; get(index) throws IndexOutOfBoundsException before then or for
     * an index outside 0 to 2.
     */
    public ArrayList<ADBean> mAdList;

    /**
     * Called with the ad either at once from loadNativeAd or later from the SDK's load callback.
     */
    public interface ADResultListener{
        void  onNativeAdLoaded(HKNativeAd hkNativeAd);
    }

    private ADManager(){
        mAdList = new ArrayList<ADBean>();
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building a manager.
     */
    public static ADManager getInstance(){
        if(instance == null){
            synchronized (ADManager.class){
                if(instance == null){
                    instance = new ADManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化广告平台
     */
    public void initAdsSDK(final Application application){
        HkMobileAds.initialize(application, application.getString(R.string.app_key), application.getString(R.string.native_ad_unitid_homepage), application.getString(R.string.native_ad_unitid_junkfiles), application.getString(R.string.native_ad_unitid_applock));
        HkMobileAds.isInitConfigSuccess(application);
        // Slots are appended in this order: 0 home page, 1 junk files, 2 app lock. A second call
        // appends three more, and indexes 0 to 2 still reach the first ones.
        mAdList.add(new ADBean(application.getString(com.ralsadex.filemanager.R.string.native_ad_unitid_homepage)));
        mAdList.add(new ADBean(application.getString(com.ralsadex.filemanager.R.string.native_ad_unitid_junkfiles)));
        mAdList.add(new ADBean(application.getString(com.ralsadex.filemanager.R.string.native_ad_unitid_applock)));
    }

    /**
     * 预加载广告
     */
    public void  preloadNativeAd(final int index,final Context context){
        if(mAdList == null && mAdList.size() != 3){
            return;
        }
        ADBean adBean = mAdList.get(index);
        if(adBean == null){
            return;
        }
        // Any ad already in the slot, loaded or pending, is dropped with its listener, so a caller
        // still waiting on it is never called back.
        if(adBean.getmHKNativeAd() != null){
            adBean.setmHKNativeAd(null);
            adBean.setmListener(null);
        }
        String adId = adBean.getAdId();

        HKNativeAd hkNativeAd = HKNativeAd.newInstance(context.getApplicationContext(), adId);
        hkNativeAd.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded() {
                if(mAdList == null && mAdList.size() != 3){
                    return;
                }
                ADBean adBean = mAdList.get(index);
                if(mAdList.get(index) == null){
                    return;
                }
                // The ad passed is whatever the slot holds when the callback runs. The listener is
                // not cleared here; it stays until showAd, a failure or the next preload clears
                // it.
                if(adBean.getmListener() != null){
                    adBean.getmListener().onNativeAdLoaded(adBean.getmHKNativeAd());
                }
                Log.i("adSdk","ad load  success");
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                Log.i("adSdk","ad load  failed,error code is:" + errorCode);
                dropFailedAd(index, hkNativeAd);
            }

            @Override
            public void onAdClick() {
                Log.i("adSdk","ad click");
            }
        });
        // The ad is stored before loadAd starts (a failure reported inside loadAd then finds it),
        // so loadNativeAd can use isLoaded to tell a finished request from one still pending.
        mAdList.get(index).setmHKNativeAd(hkNativeAd);
        // Only preloaded requests set image URL mode; loadNativeAd sends a default HawkAdRequest.
        hkNativeAd.loadAd(new HawkAdRequest().setImgUrlMode(true));
    }

    /**
     * A failed ad is dropped with its listener, so the next loadNativeAd asks again. A slot that
     * already holds a newer ad keeps it.
     */
    private void dropFailedAd(int index, HKNativeAd failedAd){
        if(mAdList.get(index).getmHKNativeAd() == failedAd){
            mAdList.get(index).clear();
        }
    }

    /**
     * 加载广告
     */
    public void loadNativeAd(final int index, final Context context, ADResultListener listener){
        if(mAdList == null && mAdList.size() != 3){
            return;
        }
        ADBean adBean = mAdList.get(index);
        if(adBean == null){
            return;
        }
        // Three cases. If the ad is already loaded, the callback runs now and the listener is not
        // kept. If a request is pending, the listener is stored for onNativeAdLoaded. If there is
        // no ad, a new request starts; a failed request empties the slot. Each slot holds one
        // listener, so a later caller replaces an earlier one.
        if(adBean.getmHKNativeAd() != null && adBean.getmHKNativeAd().isLoaded()){
            // This callback runs on the caller's thread before loadNativeAd returns, and a null
            // listener would throw NullPointerException here.
            listener.onNativeAdLoaded(adBean.getmHKNativeAd());
        }else if(adBean.getmHKNativeAd() != null && !adBean.getmHKNativeAd().isLoaded()){
            adBean.setmListener(listener);
        }else {
            adBean.setmListener(listener);
            String adId = adBean.getAdId();

            // Same request and callbacks as preloadNativeAd, except that the listener is stored
            // first and logging goes through Logger.
            HKNativeAd hkNativeAd = HKNativeAd.newInstance(context.getApplicationContext(), adId);
            hkNativeAd.setNativeAdListener(new HkNativeAdListener() {
                @Override
                public void onNativeAdLoaded() {
                    if(mAdList == null && mAdList.size() != 3){
                        return;
                    }
                    ADBean adBean = mAdList.get(index);
                    if(mAdList.get(index) == null){
                        return;
                    }
                    if(adBean.getmListener() != null){
                        adBean.getmListener().onNativeAdLoaded(adBean.getmHKNativeAd());
                    }
                    Logger.t("adSdk").i("ad load  success");

                }

                @Override
                public void onNativeAdFailed(int errorCode) {
                    Logger.t("adSdk").i("ad load  failed,error code is:" + errorCode);
                    dropFailedAd(index, hkNativeAd);
                }

                @Override
                public void onAdClick() {
                    Logger.t("adSdk").i("ad click");
                }
            });
            mAdList.get(index).setmHKNativeAd(hkNativeAd);
            hkNativeAd.loadAd(new HawkAdRequest());
        }
    }

    /**
     * 显示广告
     * @param mAdsFrameLayout 显示广告的容器
     */
    public void showAd(int type,ViewGroup mAdsFrameLayout, HKNativeAd mHKNativeAd, Context context){
        HKNativeAd nativeAd = mHKNativeAd;
        // A null or still loading ad shows nothing, and its slot is left as it is, so a later call
        // can still show it.
        if(nativeAd != null){
            if (!nativeAd.isLoaded()){
                Log.i("adSdk","no native ad loaded!");
            } else{
                if (mAdsFrameLayout != null) {
                    mAdsFrameLayout.removeAllViews();
                }
                View mAdView = NativeViewBuild.createAdView(context.getApplicationContext(), nativeAd);
                if (mHKNativeAd != null) {
                    // The ad is released from any view it was registered with before being tied to
                    // the new view.
                    mHKNativeAd.unregisterView();
                    mAdsFrameLayout.addView(mAdView);
                    mHKNativeAd.registerViewForInteraction(mAdView);
                }
                // The slot named by type loses its ad and listener, so the next loadNativeAd for
                // it starts a new request instead of reusing the shown ad. type must be 0 to 2.
                getInstance().getADBean(type).clear();
            }
        }
    }

    /**
     * An inner class, so each slot belongs to the manager. The id stays fixed while the ad and
     * listener change with each request.
     */
    public class ADBean{
        private String adId;
        private HKNativeAd mHKNativeAd;
        private ADResultListener mListener;

        public ADBean(String adId){
            this.adId = adId;
        }

        public String getAdId() {
            return adId;
        }

        public HKNativeAd getmHKNativeAd() {
            return mHKNativeAd;
        }

        public void setmHKNativeAd(HKNativeAd mHKNativeAd) {
            this.mHKNativeAd = mHKNativeAd;
        }

        public ADResultListener getmListener() {
            return mListener;
        }

        public void setmListener(ADResultListener mListener) {
            this.mListener = mListener;
        }

        public void clear(){
            mHKNativeAd  = null;
            mListener = null;
        }
    }

    /**
     * Returns the slot itself, not a copy; the same index range as mAdList applies.
     */
    public ADBean getADBean(int index){
        if(mAdList == null && mAdList.size() != 3){
            return null;
        }
        return mAdList.get(index);
    }

}
