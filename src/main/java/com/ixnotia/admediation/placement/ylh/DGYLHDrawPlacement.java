/*
 * Wraps one native unified ad unit shown as a full-screen draw ad. loadAd requests a single ad,
 * onADLoaded caches it and reports fill, and showAD launches YlhDrawActivity. getInstance exposes
 * the most recently constructed placement, and the public onPlacement methods, getADData and
 * destroyADData let other code report events back and release the ad. The flags isLoading,
 * isLoaded and isVideoClose gate loading. closeAndLoadVideo reports the dismissal and starts the
 * next load. Failed loads retry after a backoff delay.
 */
package com.ixnotia.admediation.placement.ylh;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DGYLHDrawPlacement implements NativeADUnifiedListener{
    private TTAdNative adNative;
    /**
     * Overwritten by each constructor, so only the latest instance is reachable through
     * getInstance.
     */
    private static DGYLHDrawPlacement mInstance;
    private String Tag = "DGAdDrawPlacement";
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private DGAdTimer mTimeOutTimer;
    private int retryAttempt = 0;
    private static int[] intervals;
    private boolean isVideoClose = true;
    /**
     * -1 from the start of a load until onADLoaded sets the loaded ad's eCPM.
     */
    public double mPrice;
    /**
     * Holds the first ad of the last successful load until destroyADData releases it.
     */
    public NativeUnifiedADData nativeADData;//广点通原生广告数据类

    /**
     * Returns null until some instance has been constructed.
     */
    public static synchronized DGYLHDrawPlacement getInstance(){
        return mInstance;
    }
    public DGYLHDrawPlacement(String adName, String adUnitId) {
        mAdUnitId = adUnitId;
        mInstance = this;
        // If the app resumes while the ad is still marked open, closeAndLoadVideo runs 1000 ms
        // later. Its own flag check skips the work if the ad closed in the meantime.
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef() {
            @Override
            public void onResume(Activity activity) {
                if (!isVideoClose) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DGYLHDrawPlacement.this.closeAndLoadVideo();
                        }
                    }, 1000);
                }
            }
        });
    }

    private NativeUnifiedAD mAdManager;

    public void closeAndLoadVideo() {
        DGAdLog.d("DGAdInterstitialPlacement %s", "tt--------11111");
        // Guarded by isVideoClose, so repeated calls report one dismissal per show. The flag is
        // set before loadAd because loadAd returns early while it is false.
        if (!isVideoClose) {
            DGAdLog.d("DGAdInterstitialPlacement %s", "tt---------realClose");
            if (getListener() != null) {
                getListener().onPlacementDismissed(buildAdInfo());
            }
            isVideoClose = true;
            loadAd(DGAdUtils.getActivity());
        }
    }

    public boolean hasCached() {
        return nativeADData != null && isLoaded;
    }

    private void startTimeOutTimer() {
        // Only one timer at a time. When it fires, it calls loadAd, which cancels it and loads
        // only after the ad is closed.
        if (null == mTimeOutTimer) {
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer adTimer) {
                    loadAd();
                }
            }, 60 * 1000, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (null != mTimeOutTimer) {
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }

    protected DGAdMediationManager.DGAdListener mListener = null;

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        this.mListener = listener;
    }

    public void showAD(boolean waitForMain) {
        Log.e(Tag,"showAD");
        if (hasCached()) {
            // Both flags change before the activity starts, so loads requested during display
            // return early.
            isLoaded = false;
            isVideoClose = false;
            startTimeOutTimer();
            // The display activity is started from whatever activity DGAdUtils currently returns.
            Intent intent = new Intent(DGAdUtils.getActivity(),YlhDrawActivity.class);
            DGAdUtils.getActivity().startActivity(intent);
        }else{
            if (getListener() != null) {
                // With nothing cached, failure to show is reported immediately.
                getListener().onPlacementFailedToShow(buildAdInfo());
            }
        }
    }

    private String TAG = DGYLHDrawPlacement.class.getSimpleName();
    public DGAdType mAdType = DGAdType.Interstitial;
    private String mAdUnitId;
    /**
     * The activity argument is ignored; the SDK is always given DGAdUtils.getActivity().
     */
    public void loadAd(Activity activity) {
        loadAd();
    }
    private void loadAd(){
        // Runs before the guards, so every call cancels a pending show timer.
        stopTimeOutTimer();
        if (!isVideoClose) {
            return;
        }
        if (isLoaded) {
            return;
        }
        if (isLoading) {
            return;
        }

        isLoading = true;
        setmPrice(-1);

        // A new SDK loader is built on every load, with this object as its listener.
        mAdManager = new NativeUnifiedAD(DGAdUtils.getActivity(), mAdUnitId, this);
        // 设置支持的视频的最小时长
        mAdManager.setMinVideoDuration(5);
        // 设置支持的视频的最大时长
        mAdManager.setMaxVideoDuration(60);

        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("custom_key", "native_unified");

        /**
         * 用于服务端信息透传
         */
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extraInfo);

        // Requests one ad, so onADLoaded reads only the first list element.
        mAdManager.loadData(1/* 拉取广告的个数 */, loadAdParams);
    }
    /**
     * Always reports the unit as an Interstitial of High grade with subs off. The price is filled
     * only when ad data exists.
     */
    public DGAdInfo buildAdInfo(){
        DGAdInfo dgAdInfo = new DGAdInfo();
        dgAdInfo.setmPlatform(DGAdPlatform.gdt);
        dgAdInfo.setmAdType(DGAdType.Interstitial);
        dgAdInfo.setmIsSubs(false);
        dgAdInfo.setTT(false);
        dgAdInfo.setmPlatformId(mAdUnitId);
        // no ad data yet when showing fails before anything was loaded
        if (nativeADData != null) {
            dgAdInfo.setmPrice(nativeADData.getECPM());
        }
        dgAdInfo.setmGrade(DGAdCacheGroupGrade.High);
        return dgAdInfo;
    }
    public void onPlacementImpression(){
        if (getListener() != null) {
            getListener().onPlacementImpression(buildAdInfo(), null);
        }
    }

    public void onPlacementClick(){
        if (getListener() != null) {
            getListener().onPlacementClick(buildAdInfo(), null);
        }
    }

    public void onPlacementFailedToShow(){
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(buildAdInfo());
        }
    }
    /**
     * 广告加载成功时回调
     * @param list
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // Posted to the UI thread so the flags and nativeADData change on the same thread as
        // loadAd and showAD.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                nativeADData = list.get(0);
                DGAdLog.d("DGAdInterstitialPlacement %s", "ylh---------onADReceive"+nativeADData.getECPM());
                // A success resets the backoff, so the next failure waits the first interval
                // again.
                retryAttempt = 0;
                isLoaded = true;
                isLoading = false;
                setmPrice(nativeADData.getECPM());

                if (getListener() != null) {
                    getListener().onPlacementFilled(buildAdInfo());
                }
            }
        });
    }
    public NativeUnifiedADData getADData(){
        if(nativeADData!=null){
            return nativeADData;
        }
        return  null;
    }
    @Override
    public void onNoAD(AdError adError) {
        // The SDK may call back off the main thread, so this runs on the UI thread, as
        // onADLoaded does. The backoff follows the same schedule as the rewarded placement: the
        // configured intervals if any, otherwise max(6, 2^min(6,n)) s.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Example with the default intervals: the third failure in a row gives index 2, so
                // the retry waits 30 s.
                retryAttempt++;
                isLoading = false;
                long retryDelay = 0;
                if (DGYLHDrawPlacement.getIntervals().length > 0) {
                    int index = Math.min(retryAttempt - 1, DGYLHDrawPlacement.getIntervals().length - 1);
                    retryDelay = TimeUnit.SECONDS.toMillis(DGYLHDrawPlacement.getIntervals()[index]);
                } else {
                    double maxValue = 6.0;
                    double maxRetryDelay = Math.max(maxValue, Math.pow(2, Math.min(6, retryAttempt)));
                    retryDelay = TimeUnit.SECONDS.toMillis((long)maxRetryDelay);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        loadAd();
                    }
                }, retryDelay);
            }
        });
    }
    /**
     * Reports the dismissal and starts the next load first. It then detaches the listeners and the
     * media view from the old ad, destroys it and clears the reference, so hasCached is false
     * until a new ad loads.
     */
    public void destroyADData(){
            closeAndLoadVideo();
            if(nativeADData!=null){
                nativeADData.setNativeAdEventListener(null);
                nativeADData.setNegativeFeedbackListener(null);
                nativeADData.bindMediaView(null, null, null);
                nativeADData.destroy();
                nativeADData = null;
            }
    }
    /**
     * Has its own static cache, separate from other placement classes, read from the same
     * "MAX_intervals" key with the same defaults. Floats are cast to whole seconds.
     */
    public static int[] getIntervals() {

        if (null == intervals) {
            float[] intervals_default = new float[]{10f,20f,30f,40f,50f};
            float[] rcIntervals = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", intervals_default);
            intervals = new int[rcIntervals.length];

            for (int i = 0; i < rcIntervals.length; i++) {
                intervals[i] = (int)rcIntervals[i];
            }
        }

        return intervals;
    }

    public double getmPrice() {
        return mPrice;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }

}
