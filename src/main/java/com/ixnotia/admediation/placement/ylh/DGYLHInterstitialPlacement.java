/*
 * Wraps one interstitial ad unit of the qq.e ad SDK as a mediation placement. loadAd creates or
 * reuses a UnifiedInterstitialAD, the SDK calls back into this listener, and each outcome is
 * reported to the DGAdListener with a DGAdInfo from buildAdInfo. Three flags gate loading:
 * isLoading while a request is out, isLoaded while an ad is ready, and isVideoClose false from
 * showAD until dismissal. Failed loads are retried after a delay taken from a remotely configured
 * interval table. Dismissal comes from onADClosed or from a resume check one second after an
 * activity resumes, and either path reloads.
 */
package com.ixnotia.admediation.placement.ylh;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.TimeUnit;

public class DGYLHInterstitialPlacement implements UnifiedInterstitialADListener {

    private String Tag = "DGAdInterstitialPlacement";

    private UnifiedInterstitialAD mInterstitialAd;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private int retryAttempt = 0;
    /**
     * Static, so one table built from remote config is shared by every instance of this class;
     * getIntervals fills it on first use.
     */
    private static int[] intervals = null;
    private boolean halfScreen;//true: show; false: showFullScreenAD
    /**
     * True while no ad is on screen; loadAd returns at once while this is false.
     */
    private boolean isVideoClose = true;
    private String mAdUnitId;
    public double mPrice;
    protected DGAdMediationManager.DGAdListener mListener = null;

    public DGYLHInterstitialPlacement(String placementName, String adUnitId, boolean halfScreen) {
        mAdUnitId = adUnitId;
        this.halfScreen = halfScreen;
        // If an activity resumes while an ad is still marked as showing, closeAndLoadVideo runs
        // one second later, so the placement can dismiss and reload even when onADClosed never
        // arrives.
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
        // Only the first of onADClosed and the delayed resume check passes this guard and reports
        // a dismissal; the later one finds isVideoClose already true and does nothing.
        if (!isVideoClose){
            DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------realClose");
            if (getListener() != null) {
                getListener().onPlacementDismissed(buildAdInfo());
            }
            // Must be set before loadAd, whose first guard returns while isVideoClose is false.
            isVideoClose = true;
            loadAd();
        }
    }

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        this.mListener = listener;
    }

    /**
     * isLoaded is set only by onADReceive and cleared by showAD, so one loaded ad can be shown
     * only once.
     */
    public boolean hasCached() {
        return this.mInterstitialAd != null && this.isLoaded;
    }

    public void showADByPlatforms(long delay) {
        showAD(false);
    }

    public void showAD(boolean isForceShow){
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------showAD");
        if (hasCached()) {
            // Clearing isLoaded first makes hasCached false, so a second showAD before the next
            // fill reports onPlacementFailedToShow instead of showing the same ad again.
            isLoaded = false;
            isVideoClose = false;
            // halfScreen picks show or showFullScreenAD, matching the loadAD or loadFullScreenAD
            // call that loadAd made for this object.
            if (halfScreen){
                mInterstitialAd.show(DGAdUtils.getActivity());
            }else {
                mInterstitialAd.showFullScreenAD(DGAdUtils.getActivity());
            }
        } else if (getListener() != null) {
            getListener().onPlacementFailedToShow(buildAdInfo());
        }
    }

    public void loadAd(Activity activity) {
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------loadAd");
        loadAd();
    }

    private void loadAd() {
        if (!isVideoClose) {//如果视频没有关闭，就不加载广告
            return;
        }
        // Together these guards make repeated calls harmless: no new request goes out while an ad
        // is showing, is already loaded, or is already being requested.
        if (isLoaded) {
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        // A price of -1 marks the bid as unknown until onADReceive stores the ad's eCPM.
        setmPrice(-1);
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------loadAd");
        // The SDK object is created once, with the activity current at the first load, and reused
        // for every later request.
        if (mInterstitialAd == null){
            mInterstitialAd = new UnifiedInterstitialAD(DGAdUtils.getActivity(), mAdUnitId, this);
        }
        if (halfScreen){
            mInterstitialAd.loadAD();
        }else {
            mInterstitialAd.loadFullScreenAD();
        }
    }

    @Override
    public void onADReceive() {
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------onADReceive"+ mInterstitialAd.getECPM());
        // A fill resets the retry counter, so the next failure starts again from the first
        // interval.
        retryAttempt = 0;
        isLoaded = true;
        isLoading = false;
        setmPrice(mInterstitialAd.getECPM());
        if (getListener() != null) {
            getListener().onPlacementFilled(buildAdInfo());
        }
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e(Tag, "onInterstitialFullLoadFail" + adError.toString());
        Log.e(Tag, "load RewardVideo ad error : " + adError.getErrorCode() + ", " + adError.getErrorMsg());
        // isLoading must be cleared here, otherwise the delayed loadAd would stop at its isLoading
        // guard and no retry would be sent.
        retryAttempt++;
        isLoading = false;

        long delayMillis;
        // With the default table {10, 20, 30, 40, 50}, the first failure uses index 0 and waits 10
        // s, the third waits 30 s, and the seventh clamps to index 4 and waits 50 s.
        if (DGYLHInterstitialPlacement.getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, DGYLHInterstitialPlacement.getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(DGYLHInterstitialPlacement.getIntervals()[index]);
        } else {
            // Used only when the configured table is empty: wait max(6, 2^min(6, n)) seconds, so
            // failures 1 and 2 wait 6 s, failure 3 waits 8 s, and failure 6 onward waits 64 s.
            long delaySecond = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delayMillis = TimeUnit.SECONDS.toMillis(delaySecond);
        }

        // new Handler() binds to the Looper of the thread running this callback; the retry still
        // passes through loadAd's guards, so it is skipped if an ad is loaded or showing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADOpened() {
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------onADOpened");
        if (getListener() != null) {
            getListener().onPlacementImpression(buildAdInfo(), null);
        }
    }

    @Override
    public void onADClicked() {
        if (getListener() != null) {
            getListener().onPlacementClick(buildAdInfo(), buildAdInfo());
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        DGAdLog.d("DGAdInterstitialPlacement %s","ylh---------onADClosed");
        closeAndLoadVideo();
    }

    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onRenderFail() {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(buildAdInfo());
        }
        // loadAd sends a new request only if isVideoClose is true; after showAD it stays false
        // until a close path runs.
        loadAd();
    }

    /**
     * Builds a new snapshot on every call; the price is the SDK's live eCPM once the ad object
     * exists, otherwise mPrice.
     */
    public DGAdInfo buildAdInfo() {
        DGAdInfo info = new DGAdInfo();
        info.setmPlatform(DGAdPlatform.gdt);
        info.setmAdType(DGAdType.Interstitial);
        info.setmIsSubs(false);
        info.setTT(false);
        info.setmPlatformId(mAdUnitId);
        // the ad object does not exist until the first load
        info.setmPrice(mInterstitialAd != null ? mInterstitialAd.getECPM() : mPrice);
        info.setmGrade(DGAdCacheGroupGrade.High);
        return info;
    }

    public static int[] getIntervals() {
        if (DGYLHInterstitialPlacement.intervals == null) {
            // Remote values arrive as floats and are cut to whole seconds, so 12.7 becomes 12;
            // after the first call the cached table is returned and the config is not read again.
            float[] floatValues = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{10, 20, 30, 40, 50}); // default: 10, 20, 30, 40, 50
            DGYLHInterstitialPlacement.intervals = new int[floatValues.length];
            for (int i = 0; i < floatValues.length; i++) { //convert float[] to int[]
                DGYLHInterstitialPlacement.intervals[i] = (int) floatValues[i];
            }
        }
        return DGYLHInterstitialPlacement.intervals;
    }

    public double getmPrice() {
        return mPrice;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }
}
