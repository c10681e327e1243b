package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMInterstitialAd: loads a plain full-screen ad and shows it over
 * the given activity (see GMStandIn.showFullScreen); show, click and close are reported to the
 * listener set at show time.
 */
public class GMInterstitialAd extends GMBaseAd {

    private GMInterstitialAdListener mListener;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd(GMAdSlotInterstitial adSlot, final GMInterstitialAdLoadCallback callback) {
        answerLoad(callback::onInterstitialLoad, callback::onInterstitialLoadFail);
    }

    public void showAd(Activity activity) {
        showFullScreen(activity, new GMStandIn.Events() {
            @Override
            public void onShow() {
                if (mListener != null) {
                    mListener.onInterstitialShow();
                }
            }

            @Override
            public void onClick() {
                if (mListener != null) {
                    mListener.onInterstitialAdClick();
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onInterstitialClosed();
                }
            }
        }, error -> {
            if (mListener != null) {
                mListener.onInterstitialShowFail(error);
            }
        });
    }

    public boolean isReady() {
        return ready();
    }

    public void destroy() {
        mDestroyed = true;
    }
}
