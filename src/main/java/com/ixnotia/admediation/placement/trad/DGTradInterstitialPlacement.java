/*
 * Adapts a TradPlus interstitial to DGAdListener callbacks, with the instance itself acting as the
 * SDK listener. loadAd lazily creates one TPInterstitial, sets the listeners and starts a load,
 * and a fill sets isLoaded. showAD plays only when the SDK reports ready, and it clears
 * isVideoClose until a dismissal is sent. A lifecycle hook on activity resume waits one second; if
 * no close arrived in that time, it reports the event and sends the dismissal itself through
 * closeAndLoadVideo.
 */
package com.ixnotia.admediation.placement.trad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

public class DGTradInterstitialPlacement implements InterstitialAdListener {
    private String mAdUnitId;
    private String TAG = "DGTradInterstitialPlacement";
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private int retryAttempt = 0;
    private TPInterstitial mTpInterstitial;
    /**
     * False only from a successful showAd call until the dismissal is sent; read by the resume
     * hook and by closeAndLoadVideo.
     */
    private boolean isVideoClose = true;
    /**
     * Info from the latest impression, used for reports and the dismissal; it stays null until the
     * first impression.
     */
    private TPAdInfo tpAdInfo;
    protected DGAdMediationManager.DGAdListener mListener = null;
    public DGTradInterstitialPlacement(String placementName, String adUnitId) {
        mAdUnitId = adUnitId;
        // A new lifecycle listener is registered for each constructed instance.
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef(){
            @Override
            public void onResume(Activity activity) {
                if (!isVideoClose) {
                    // The one-second delay lets the SDK's own onAdClosed run first; if it did, the
                    // inner check skips the report and closeAndLoadVideo does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //广告未正常关闭时上报并补发关闭回调
                            if (!isVideoClose) {
                                Supports.sendMessageToUM(tpAdInfo, DGAdType.Interstitial,
                                        mAdUnitId, isLoaded, isVideoClose, "tradplus_ad_not_close");
                            }
                            closeAndLoadVideo();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Guarded by isVideoClose, so the SDK close and the resume fallback together send one
     * dismissal per show.
     */
    public void closeAndLoadVideo() {
        if (!isVideoClose) {
            if (getListener() != null) {
                getListener().onPlacementDismissed(DGAdInfo.buildAdInfo(tpAdInfo,
                        DGAdType.Interstitial, mAdUnitId, false));
            }
            isVideoClose = true;
        }
    }

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        mListener = listener;
    }

    public boolean hasCached() {
        return mTpInterstitial != null && isLoaded;
    }

    public void showADByPlatforms(long timeoutMillis) {
        showAD(false);
    }

    /**
     * Readiness comes from the SDK, not from isLoaded. When no ad is ready, the miss is reported
     * with the current flags, and onPlacementFailedToShow is sent only if an earlier impression
     * set tpAdInfo.
     */
    public void showAD(boolean animated) {
       if (mTpInterstitial != null && mTpInterstitial.isReady()) {
           isVideoClose = false;
           mTpInterstitial.showAd(DGAdUtils.getActivity(), "");
       }  else {
           Supports.sendMessageToUM(tpAdInfo, DGAdType.Interstitial,
                   mAdUnitId, isLoaded, isVideoClose, "tradplus_ad_not_cache");
           if (getListener() != null && tpAdInfo != null) {
               getListener().onPlacementFailedToShow(DGAdInfo.buildAdInfo(tpAdInfo,
                       DGAdType.Interstitial, mAdUnitId, false));
           }
       }
    }

    public void loadAd(Activity activity) {
        loadAd();
    }

    /**
     * The listeners are set again on every call and replace the earlier ones on the same
     * TPInterstitial.
     */
    private  void loadAd() {
        if(mTpInterstitial == null) {
            mTpInterstitial = new TPInterstitial(DGAdUtils.getActivity(), mAdUnitId);
        }
        mTpInterstitial.setAdListener(this);
        // 分层加载回调反馈
        mTpInterstitial.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void onAdStartLoad(String adUnitId) {

            }

            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdIsLoading(String adUnitId) {

            }

            @Override
            public void onAdAllLoaded(boolean prepareLoadSuccess) {

            }
        });
        mTpInterstitial.loadAd();
    }

    public void onAdLoaded(TPAdInfo tpAdInfo) {
        // A non-empty bucket id is stored under "ab_fs" as the user's A/B test info.
        if (!TextUtils.isEmpty(tpAdInfo.bucketId) ) {
            DGAdSetting.setUserAbTestInfo("ab_fs", tpAdInfo.bucketId);
        }
        isLoaded = true;
        if (getListener() != null) {
            getListener().onPlacementFilled(DGAdInfo.buildAdInfo(tpAdInfo, DGAdType.Interstitial,
                    mAdUnitId, false));
        }
    }

    public void onAdFailed(TPAdError tpAdError) {

    }

    @Override
    public void onAdVideoStart(TPAdInfo tpAdInfo) {

    }

    @Override
    public void onAdVideoEnd(TPAdInfo tpAdInfo) {

    }

    @Override
    public void onAdImpression(TPAdInfo tpAdInfo) {
        // Stored on impression rather than on fill, so later reports and the dismissal carry the
        // info of the ad that was shown; only this callback passes true as the last buildAdInfo
        // argument.
        this.tpAdInfo = tpAdInfo;
        if (getListener() != null) {
            getListener().onPlacementImpression(DGAdInfo.buildAdInfo(tpAdInfo,
                    DGAdType.Interstitial, mAdUnitId, true), null);
        }
    }

    public void onAdClicked(TPAdInfo tpAdInfo) {
        if (getListener() != null) {
            getListener().onPlacementClick(DGAdInfo.buildAdInfo(tpAdInfo, DGAdType.Interstitial,
                    mAdUnitId, false), null);
        }
    }

    public void onAdClosed(TPAdInfo tpAdInfo) {
        closeAndLoadVideo();
        // After a close, isLoaded follows the SDK's readiness, so it stays true if another ad is
        // already ready.
        isLoaded = mTpInterstitial.isReady();
    }

    /**
     * Sends only the show failure; isVideoClose is left false, so the resume fallback can still
     * send a dismissal.
     */
    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(DGAdInfo.buildAdInfo(tpAdInfo,
                    DGAdType.Interstitial, mAdUnitId, false));
        }
    }
}
