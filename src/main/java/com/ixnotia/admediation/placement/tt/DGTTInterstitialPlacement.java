/*
 * Runs one full-screen interstitial ad unit of the mediation SDK. loadAd(Activity) stores the
 * activity and, once the SDK config is ready, the private loadAd creates a new
 * GMInterstitialFullAd, guarded by isVideoClose, isLoaded and isLoading. The load callback marks
 * the ad as cached and reports a fill, or schedules a retry with a growing delay. showAD plays a
 * cached ad, marks the show as open and starts a timeout timer. Closing, reported by the SDK or
 * assumed when the app resumes with the show still open, reports the dismissal once and starts the
 * next load, and the shown eCPM is kept in mPrice.
 */
package com.ixnotia.admediation.placement.tt;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.TTNumberUtil;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DGTTInterstitialPlacement implements GMInterstitialFullAdListener {


    /**
     * Replaced on every load; hasCached, showAD and the callbacks all read this instance.
     */
    private   GMInterstitialFullAd mGMInterstitialFullAd;
    private GMInterstitialFullAdLoadCallback gmInterstitialFullAdLoadCallback;
    public double mPrice;
    private GMAdSlotInterstitialFull adSlotInterstitialFull;
    /**
     * Set by loadAd(Activity) and used both to create the ad and to show it, so loadAd(Activity)
     * has to run before showAD.
     */
    private Activity mActivity;

    private boolean isLoaded = false;
    private boolean isLoading = false;
    private int retryAttempt = 0;

    private String mPlacement = null;
    private String mAdUnitId;
    public DGAdType mAdType;

    /**
     * False from showAD until closeAndLoadVideo; while it is false the private loadAd returns
     * without loading.
     */
    private boolean isVideoClose = true;
    public DGTTInterstitialPlacement(String placement, String adUnitId) {
        this.mPlacement = placement;
        mAdType = DGAdType.Interstitial;
        this.mAdUnitId = adUnitId;

        initListener();

        // If the activity resumes while the show is still marked open, this waits 1 s, reports
        // "ad_not_close" if the show is still open, then closes it and reloads.
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef(){
            @Override
            public void onResume(Activity activity) {
                if(!isVideoClose){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isVideoClose) {
                                Supports.sendMessageToUM(mGMInterstitialFullAd, mAdUnitId, isLoading, isVideoClose, "ad_not_close");
                            }
                            closeAndLoadVideo();


                        }
                    },1000);

                }
            }
        });

    }
    /**
     * Acts once per show because it sets isVideoClose; the SDK close callback and the resume
     * fallback both end here, so the dismissal is reported only once.
     */
    public void closeAndLoadVideo(){
        if(!isVideoClose){
            DGAdLog.d("DGAdInterstitialPlacement %s", "tt---------realClose");
            if(getListener() != null){
                getListener().onPlacementDismissed(DGAdInfo.build(mGMInterstitialFullAd,mAdUnitId,false));
            }
            isVideoClose = true;
            loadAd(DGAdUtils.getActivity());
        }
    }
    private DGAdTimer mTimeOutTimer;
    /**
     * Only one timer exists at a time; it is created with the value 60*1000 and scheduled at once.
     * When its runnable runs, loadAd first invalidates it and returns while the show is still
     * open.
     */
    private void startTimeOutTimer() {
        if (mTimeOutTimer == null) {

            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    loadAd();
                }
            }, 60 * 1000, false);
            mTimeOutTimer.scheduleNow();
        }
    }
    private void stopTimeOutTimer(){
        if(mTimeOutTimer != null) {
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }
    private void initListener() {
        gmInterstitialFullAdLoadCallback = new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {

                // The delay follows the banner's scheme: with the defaults, failure 1 waits 10 s
                // and failure 7 waits 50 s; with an empty array, failure 2 waits max(6, 4) = 6 s.
                retryAttempt++;
                isLoading = false;
                long delayMillis;
                if (getIntervals().length > 0) {
                    int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
                    delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
                } else {
                    delayMillis = TimeUnit.SECONDS.toMillis((long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt))));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry reuses the stored mActivity.
                        loadAd();
                    }
                }, delayMillis);
            }

            // Only logs; the ad counts as ready only in onInterstitialFullCached.
            @Override
            public void onInterstitialFullAdLoad() {
                DGAdLog.d("DGAdInterstitialPlacement %s", "TT---------onInterstitialFullAdLoad" );
            }

            @Override
            public void onInterstitialFullCached() {
                // The ad is ready to show, so the backoff starts again from the first interval.
                retryAttempt = 0;
                isLoaded = true;
                isLoading = false;
                if(getListener() != null){
                    DGAdLog.d("DGAdInterstitialPlacement %s", "TT---------onInterstitialFullCached" );
                    getListener().onPlacementFilled(DGAdInfo.build(mGMInterstitialFullAd,mAdUnitId,false));
                }


            }
        };

    }
    /**
     * Needs both an ad object and a completed cache; showAD clears isLoaded, so one load gives one
     * show.
     */
    public boolean hasCached() {
        return mGMInterstitialFullAd != null && isLoaded;
    }


    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {

        @Override
        public void configLoad() {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadAd();

                }
            });

        }
    };
    /**
     * Forwards to showAD(false).
     */
    public void showADByPlatforms(long delay) {
        showAD(false);
    }
    public void showAD(boolean waitForLoad) {

        DGAdLog.d("DGAdInterstitialPlacement %s", "TT---------showAD"+mAdUnitId);


            // 如果有缓存,直接显示
        if (hasCached()) {
            // Clearing isLoaded and isVideoClose before showAd makes hasCached false during the
            // show and blocks reloads until it closes.
            isLoaded = false;

            isVideoClose = false;
            startTimeOutTimer();
                mGMInterstitialFullAd.showAd(mActivity);

            } else {
                // With no ready ad, the current load state is reported first and then the listener
                // gets a failed-to-show event.
                Supports.sendMessageToUM(mGMInterstitialFullAd,mAdUnitId,isLoading,isVideoClose,"ad_not_cache");

                if (getListener() != null) {
                    getListener().onPlacementFailedToShow(DGAdInfo.build(mGMInterstitialFullAd, mAdUnitId, false));
                }
            }



    }
    /**
     * Without a loaded SDK config, the load waits for mSettingConfigCallback.
     */
    public void loadAd(Activity activity){

        DGAdLog.d("DGAdInterstitialPlacement %s", "TT---------loadAd");
        mActivity = activity;
        if (GMMediationAdSdk.configLoadSuccess()){

            loadAd();
        }else {

            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }


    }
    /**
     * Stopping the timeout timer first means every load attempt, including the timer's own,
     * cancels it. Then open shows, ready ads and in-flight requests each block a new request.
     */
    private void loadAd() {

        stopTimeOutTimer();
        if(!isVideoClose){
            return;
        }

        if(isLoaded){
            return;
        }

        if(isLoading){
            return;
        }
        isLoading = true;
        mGMInterstitialFullAd = new GMInterstitialFullAd(mActivity,mAdUnitId);
        mGMInterstitialFullAd.setAdInterstitialFullListener(this);

        //setup ext option.
        Map<String, String> customData = new HashMap<>();
        customData.put("gdt", "gdt custom data");
        // Fixed slot settings: a 600×600 image size, volume 0.5, the same user id and reward
        // fields on every load, and bid notify on.
        adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
             .setImageAdSize(600, 600)
            .setVolume(0.5f)
            .setUserID("user123")
            .setCustomData(customData)
            .setRewardName("金币")
            .setRewardAmount(3)
            .setOrientation(1)
            .setBidNotify(true)
            .build();

        mGMInterstitialFullAd.loadAd(adSlotInterstitialFull,gmInterstitialFullAdLoadCallback);

    }



    @Override
    public void onInterstitialFullShow() {

        // The price comes from getPreEcpm through TTNumberUtil and is stored only when the SDK
        // returns eCPM info; the impression is built with true, where the other events use false.
        GMAdEcpmInfo gmAdEcpmInfo = mGMInterstitialFullAd.getShowEcpm();


        if(gmAdEcpmInfo != null){
            double price = TTNumberUtil.getValue(gmAdEcpmInfo.getPreEcpm());
            setmPrice(price);
            DGAdLog.d("DGAdInterstitialPlacement %s", "TT---------onInterstitialFullShow" + price + mAdUnitId);
        }

        if(getListener() != null){
            getListener().onPlacementImpression(DGAdInfo.build(mGMInterstitialFullAd,mAdUnitId,true),null);

        }
    }

    @Override
    public void onInterstitialFullShowFail(AdError adError) {
        // Reports the failure before the flag and reload below.
        if(getListener() != null){
            getListener().onPlacementFailedToShow(DGAdInfo.build(mGMInterstitialFullAd,mAdUnitId,false));

        }
        // A failed show counts as consumed and closes the show, so the reload goes through.
        isVideoClose = true;
        loadAd();
    }

    @Override
    public void onInterstitialFullClick() {
        if(getListener() != null){
            getListener().onPlacementClick(DGAdInfo.build(mGMInterstitialFullAd,mAdUnitId,false),null);

        }
    }

    /**
     * Reports the dismissal and starts the next load through closeAndLoadVideo.
     */
    @Override
    public void onInterstitialFullClosed() {
        DGAdLog.d("DGAdInterstitialPlacement %s", "tt---------onInterstitialFullClosed" );
        closeAndLoadVideo();


    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onRewardVerify(RewardItem rewardItem) {

    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }
    /**
     * While this is null, the events are only logged or dropped.
     */
    protected DGAdMediationManager.DGAdListener mListener = null;
    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
       mListener  = listener;
    }


    private static int[] intervals;

    /**
     * A separate static cache from the banner's, read from the same "MAX_intervals" key and cut to
     * whole seconds.
     */
    public static int[] getIntervals() {
        if (intervals == null) {
            float[] defValues = {10, 20, 30, 40, 50};
            float[] fintervals = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_" + "intervals", defValues);
            intervals = new int[fintervals.length];
            for (int i = 0; i < fintervals.length; i++) {
                intervals[i] = (int)fintervals[i];
            }
        }
        return intervals;
    }

    /**
     * 0 until a show returns eCPM info, and afterwards the last shown price.
     */
    public double getmPrice() {
        return mPrice;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }
}
