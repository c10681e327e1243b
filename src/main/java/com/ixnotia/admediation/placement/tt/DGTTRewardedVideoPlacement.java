/*
 * Wraps one mediation-SDK rewarded-video ad unit. It loads a single ad at a time, reports fill,
 * impression, click, reward and dismissal to one DGAdListener, and reloads after each close or
 * failure. Three flags gate every load: isLoading, isLoaded and isVideoClose. Together they keep
 * to one request in flight, never replace a cached ad, and start no load while an ad is on screen.
 * If the SDK config is not ready, the load waits for the config callback. Failed loads are retried
 * after a growing delay.
 */
package com.ixnotia.admediation.placement.tt;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DGTTRewardedVideoPlacement implements GMRewardedAdListener {
    private boolean mClicked = false;
    /**
     * Passed unchanged to the slot builder's setOrientation on every load.
     */
    private int mOrientation = 1;
    private Activity mActivity;
    private String mAdUnitId;
    private String TAG = DGTTRewardedVideoPlacement.class.getSimpleName();
    private GMRewardedAdLoadCallback mGMRewardedAdLoadCallback;
    private GMAdSlotRewardVideo adSlotRewardVideo;
    public GMRewardAd mGMRewardAd;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private DGAdTimer mTimeOutTimer;
    private int retryAttempt = 0;
    /**
     * Static, so it is filled once by getIntervals and shared by every instance of this class.
     */
    private static int[] intervals;
    /**
     * Starts true so the first load is allowed; showAD sets it false and closeAndLoadVideo sets it
     * back.
     */
    private boolean isVideoClose = true;
    /**
     * Registered by loadAd(Activity) when the SDK config has not loaded yet; it retries the load
     * on the UI thread once the config arrives.
     */
    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadAd(mAdUnitId, mOrientation);
                }
            });
        }
    };
    /**
     * Set from the pre-eCPM the SDK reports when the ad is shown.
     */
    public double mPrice;

    public DGTTRewardedVideoPlacement(String adName, String adUnitId) {
        mAdUnitId = adUnitId;

        initListener();

        // Each instance adds its own resume listener. If the app resumes while an ad is still
        // marked open, it waits 1000 ms, then forces the close path so the next ad can load.
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef() {
            @Override
            public void onResume(Activity activity) {
                if (!isVideoClose) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the SDK close callback may have arrived during
                            // the delay; the "ad_not_close" message is sent only when it has not.
                            if (!isVideoClose) {
                                Supports.sendMessageToUM(mGMRewardAd, mAdUnitId, isLoading, isVideoClose, "ad_not_close");
                            }
                            closeAndLoadVideo();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Guarded by isVideoClose, so dismissal is reported once per show even when both the close
     * callback and the resume check get here. The flag is set before loadAd because loadAd returns
     * early while it is false.
     */
    public void closeAndLoadVideo() {
        if (!isVideoClose) {
            if (getListener() != null) {
                getListener().onPlacementDismissed(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
            }
            isVideoClose = true;
            loadAd(DGAdUtils.getActivity());
        }
    }

    private void startTimeOutTimer() {
        // The null check keeps a second show from starting a second timer.
        if (null == mTimeOutTimer) {
            // Created with 60 * 1000; when it fires, it calls loadAd, which cancels the timer and
            // proceeds only if the ad is marked closed.
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer adTimer) {
                    loadAd(mAdUnitId, mOrientation);
                }
            }, 60 * 1000, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (null != mTimeOutTimer) {
            mTimeOutTimer.invalidate();
            // Cleared so the next showAD can create a fresh timer.
            mTimeOutTimer = null;
        }
    }

    private void initListener() {
        mGMRewardedAdLoadCallback = new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
            }

            // Fill is reported here, after the video is cached, not in onRewardVideoLoad.
            // Resetting retryAttempt makes the next failure streak start again at the first
            // interval.
            @Override
            public void onRewardVideoCached() {
                retryAttempt = 0;
                isLoaded = true;
                isLoading = false;

                if (getListener() != null) {
                    getListener().onPlacementFilled(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                DGAdLog.d("DGTTRewardedVideoPlacement %s", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                retryAttempt++;
                isLoading = false;
                long retryDelay = 0;
                if (getIntervals().length > 0) {
                    // With the default intervals {10,20,30,40,50}, attempt 1 gives index 0 and 10
                    // s, and attempt 9 is capped at index 4 and 50 s.
                    int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
                    retryDelay = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
                } else {
                    double maxValue = 6.0;
                    // Used only when the configured list is empty. Attempt 1 gives max(6, 2) = 6
                    // s, attempt 4 gives 16 s, and attempt 6 or later gives 64 s.
                    double maxRetryDelay = Math.max(maxValue, Math.pow(2, Math.min(6, retryAttempt)));
                    retryDelay = TimeUnit.SECONDS.toMillis((long)maxRetryDelay);
                }
                // new Handler() binds to the calling thread's Looper, so the retry runs on the
                // thread that delivered the failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        loadAd(mAdUnitId, mOrientation);
                    }
                }, retryDelay);
            }
        };
    }

    public boolean hasCached() {
        // Both are needed: showAD clears isLoaded while mGMRewardAd still holds the ad being
        // shown.
        return mGMRewardAd != null && isLoaded;
    }

    public void loadAd(Activity activity) {
        DGAdLog.d("DGTTRewardedVideoPlacement %s", "loadAd");
        // Stored for the next GMRewardAd construction and for showRewardAd.
        mActivity = activity;

        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd(mAdUnitId, mOrientation);
        } else {
            //等待配置拉取成功
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }

    }

    public void showAD(boolean waitForMain) {
        DGAdLog.d("DGTTRewardedVideoPlacement %s", "showAD");
        if (hasCached()) {
            // Both flags change before showing, so any loadAd call made while the ad is on screen
            // returns early.
            isLoaded = false;
            isVideoClose = false;

            startTimeOutTimer();

            mGMRewardAd.showRewardAd(mActivity);

        } else {
            // With no cached ad, the caller gets onRewardedVideoDidFailToPlay rather than a show.
            Supports.sendMessageToUM(mGMRewardAd, mAdUnitId, isLoading, isVideoClose, "ad_not_cache");

            if (getListener() != null) {
                getListener().onRewardedVideoDidFailToPlay(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
            }
        }
    }

    public void loadAd(String adUnitId, int orientation) {
        // Runs before the guards, so any call cancels a pending show timer, even one that then
        // returns early.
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

        // Set before the request so that re-entrant calls hit the isLoading guard. Only
        // onRewardVideoCached or onRewardVideoLoadFail clears it.
        isLoading = true;


        // The previous ad object is released before a new one replaces it for this unit.
        if (mGMRewardAd != null) mGMRewardAd.destroy();
        // 代码位Id
        mGMRewardAd = new GMRewardAd(mActivity, adUnitId);
        mGMRewardAd.setRewardAdListener(this);

        // Pass-through data sent with the request through setCustomData.
        Map<String, String> mediaExtra = new HashMap<>();
        mediaExtra.put("pangle", "pangle media_extra");
        mediaExtra.put("gdt", "gdt custom data");
        mediaExtra.put("ks", "ks custom data");
        mediaExtra.put("gromoreExtra", "gromore serverside verify extra data");

        // Requests a muted video at volume 0 with bid notification, using the stored orientation.
        adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setCustomData(mediaExtra) //用于透传的信息
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("user123")
                .setUseSurfaceView(false) //用来设置播放器的surface状态（用于播放器在 TextureView和SurfaceView之间切换），使用Textureview
                .setOrientation(orientation)
                .setBidNotify(true)
                .build();
        mGMRewardAd.loadAd(adSlotRewardVideo, mGMRewardedAdLoadCallback);

    }

    /**
     * 广告展示
     */
    @Override
    public void onRewardedAdShow() {
        // The price stays unchanged if the SDK has no eCPM info for this show.
        GMAdEcpmInfo cpm = mGMRewardAd.getShowEcpm();
        if (cpm != null) {
            double dcpm = TTNumberUtil.getValue(cpm.getPreEcpm());
            setmPrice(dcpm);
        }

        if (getListener() != null) {
            getListener().onPlacementImpression(DGAdInfo.build(mGMRewardAd, mAdUnitId, true), null);
        }

    }

    @Override
    public void onRewardedAdShowFail(AdError adError) {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
        }

        // A failed show closes the show, so the reload goes through.
        isVideoClose = true;
        loadAd(mAdUnitId, mOrientation);
    }

    /**
     * 广告点击
     */
    @Override
    public void onRewardClick() {
        if (getListener() != null) {
            getListener().onPlacementClick(DGAdInfo.build(mGMRewardAd, mAdUnitId, false), null);
        }
    }

    /**
     * 广告的视频素材播放完毕
     */
    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onRewardedAdClosed() {
        closeAndLoadVideo();
    }

    @Override
    public void onVideoError() {
        if (getListener() != null) {
            // The ad unit id passed to DGAdInfo is the stored mAdUnitId.
            mGMRewardAd.getAdSlot().getAdUnitId();
            getListener().onPlacementFailedToShow(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
        }
        // This reload proceeds only if the ad is already marked closed. Otherwise the close
        // callback or the resume check does it.
        loadAd(mAdUnitId, mOrientation);
    }

    /**
     * 用户获得奖励
     */
    @Override
    public void onRewardVerify(RewardItem rewardItem) {
        if (getListener() != null) {
            // A verified reward is reported to the listener as onRewardedVideoPlayCompleted.
            getListener().onRewardedVideoPlayCompleted(DGAdInfo.build(mGMRewardAd, mAdUnitId, false));
        }
    }

    @Override
    public void onSkippedVideo() {
    }

    protected DGAdMediationManager.DGAdListener mListener = null;

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads "MAX_intervals" from remote config once, falling back to {10,20,30,40,50}. Each float
     * is cast to whole seconds, so 12.7 becomes 12. An empty array switches the retry to
     * exponential delays.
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
