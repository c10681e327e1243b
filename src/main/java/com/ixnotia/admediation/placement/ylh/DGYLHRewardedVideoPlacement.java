/*
 * Wraps one reward video ad unit of the qq.e ad SDK as a mediation placement, reporting each SDK
 * callback to the DGAdListener with a DGAdInfo from buildAdInfo. Loading is gated by isLoading
 * while a request is out, isLoaded while a video is ready, and isVideoClose false from showAD
 * until dismissal. A fill is reported only from onVideoCached, the reward from onReward, and
 * errors schedule a reload after a delay from a remotely configured table. Dismissal and reload
 * happen on onADClose or one second after an activity resumes while the video is still marked as
 * showing.
 */
package com.ixnotia.admediation.placement.ylh;

import android.app.Activity;
import android.os.Handler;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DGYLHRewardedVideoPlacement implements RewardVideoADListener {

    private RewardVideoAD mRewardVideoAd;
    private String TAG = "DGYLHRewardedVideoPlacement";
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private int retryAttempt = 0;
    /**
     * Static and filled lazily by getIntervals; it is a separate table from the interstitial
     * placement's, though both read the same config key.
     */
    private static int[] intervals = null;
    private String mAdUnitId;
    private boolean isVideoClose = true;
    public double mPrice;
    protected DGAdMediationManager.DGAdListener mListener = null;


    public DGYLHRewardedVideoPlacement(String placementName, String adUnitId) {
        mAdUnitId = adUnitId;
        // If an activity resumes while a video is still marked as showing, closeAndLoadVideo runs
        // one second later, so the placement can reload even without onADClose.
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef() {
            @Override
            public void onResume(Activity activity) {
                if (!isVideoClose){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeAndLoadVideo();
                        }
                    }, 1000);
                }
            }
        });
    }
    public void closeAndLoadVideo(){
        // Only the first of onADClose and the resume check passes here; isVideoClose is set before
        // the reload because loadAd returns while it is false.
        if (!isVideoClose){
            if (getListener() != null) {
                getListener().onPlacementDismissed(buildAdInfo());
            }
            isVideoClose = true;
            loadAd(mAdUnitId);
        }
    }
    public boolean hasCached() {
        return (this.mRewardVideoAd != null) && (this.isLoaded);
    }

    public void loadAd(Activity activity) {
        loadAd(mAdUnitId);
    }

    public void showAD(boolean isForceShow){
        if (hasCached()) {
            // Clearing isLoaded before showing means a second showAD reports
            // onRewardedVideoDidFailToPlay rather than replaying the same video.
            isLoaded = false;
            isVideoClose = false;
            mRewardVideoAd.showAD(DGAdUtils.getActivity());
        } else if (getListener() != null) {
            getListener().onRewardedVideoDidFailToPlay(buildAdInfo());
        }
    }

    /**
     * adUnitId is used only when the SDK object is first created; later calls reuse that object
     * whatever id is passed.
     */
    private void loadAd(String adUnitId) {
        if (!isVideoClose) {//如果视频没有关闭，就不加载广告
            return;
        }
        if (isLoaded) {
            return;
        }

        if (isLoading) {
            return;
        }
        // -1 marks the price as unknown until onVideoCached reads the eCPM.
        setmPrice(-1);
        isLoading = true;
        if (mRewardVideoAd == null){
            mRewardVideoAd = new RewardVideoAD(DGAdUtils.getActivity(), adUnitId, this);
        }
        mRewardVideoAd.loadAD();
    }

    @Override
    public void onVideoCached() {
        // The fill is reported here rather than in onADLoad, so hasCached turns true only after
        // the video itself is cached.
        retryAttempt = 0;
        isLoaded = true;
        isLoading = false;
        setmPrice(mRewardVideoAd.getECPM());
        if (getListener() != null) {
            getListener().onPlacementFilled(buildAdInfo());
        }
    }

    @Override
    public void onADLoad() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onADShow() {
        if (getListener() != null) {
            getListener().onPlacementImpression(buildAdInfo(), null);
        }
    }


    @Override
    public void onReward(Map<String, Object> map) {
        // The listener hears the reward as play completed; the map from the SDK is not passed on.
        if (getListener() != null) {
            getListener().onRewardedVideoPlayCompleted(buildAdInfo());
        }
    }


    @Override
    public void onADClick() {
        if (getListener() != null) {
            getListener().onPlacementClick(buildAdInfo(), null);
        }
    }

    @Override
    public void onADClose() {
        closeAndLoadVideo();
    }

    @Override
    public void onError(AdError adError) {
        // Clearing isLoading lets the delayed loadAd pass its guard; if an error arrives while a
        // video is showing, the retry does nothing because isVideoClose is still false.
        retryAttempt++;
        isLoading = false;

        long delayMillis;
        // With the default table {10, 20, 30, 40, 50}, failure n waits intervals[min(n-1, 4)]
        // seconds: 10 s, then 20 s, and 50 s from the fifth on. An empty table falls back to
        // max(6, 2^min(6, n)) seconds: 6, 6, 8, 16, 32, then 64.
        if (DGYLHRewardedVideoPlacement.getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, DGYLHRewardedVideoPlacement.getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(DGYLHRewardedVideoPlacement.getIntervals()[index]);
        } else {
            long delaySecond = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delayMillis = TimeUnit.SECONDS.toMillis(delaySecond);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(mAdUnitId);
            }
        }, delayMillis);
    }


    /**
     * Creates a new DGAdInfo on each call; the price is the live eCPM once the SDK object exists,
     * otherwise mPrice.
     */
    public DGAdInfo buildAdInfo() {
        DGAdInfo info = new DGAdInfo();
        info.setmPlatform(DGAdPlatform.gdt);
        info.setmAdType(DGAdType.RewardedVideo);
        info.setmIsSubs(false);
        info.setTT(false);
        info.setmPlatformId(mAdUnitId);
        // the ad object does not exist until the first load
        info.setmPrice(mRewardVideoAd != null ? mRewardVideoAd.getECPM() : mPrice);
        info.setmGrade(DGAdCacheGroupGrade.High);
        return info;
    }

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        this.mListener = listener;
    }

    public static int[] getIntervals() {
        if (DGYLHRewardedVideoPlacement.intervals == null) {
            // Floats are cut to whole seconds, so 15.9 becomes 15; once built, the table is reused
            // and the config is not read again.
            float[] floatValues = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{10, 20, 30, 40, 50}); // default: 10, 20, 30, 40, 50
            DGYLHRewardedVideoPlacement.intervals = new int[floatValues.length];
            for (int i = 0; i < floatValues.length; i++) { //convert float[] to int[]
                DGYLHRewardedVideoPlacement.intervals[i] = (int) floatValues[i];
            }
        }
        return DGYLHRewardedVideoPlacement.intervals;
    }

    public double getmPrice() {
        return mPrice;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }
}
