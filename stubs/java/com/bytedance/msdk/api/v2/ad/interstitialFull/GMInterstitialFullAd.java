/*
 * The stub reports only show, show failure, click and close, so this listener's video end, video
 * error, reward, skip, opened and left-application calls never arrive, though the SDK's video ads
 * can send them.
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMInterstitialFullAd: loads a plain full-screen ad and shows it
 * over the given activity (see GMStandIn.showFullScreen); show, click and close are reported to
 * the listener set at show time.
 */
public class GMInterstitialFullAd extends GMBaseAd {

    private GMInterstitialFullAdListener mListener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        mListener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        answerLoad(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }

    public void showAd(Activity activity) {
        showFullScreen(activity, new GMStandIn.Events() {
            @Override
            public void onShow() {
                if (mListener != null) {
                    mListener.onInterstitialFullShow();
                }
            }

            @Override
            public void onClick() {
                if (mListener != null) {
                    mListener.onInterstitialFullClick();
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onInterstitialFullClosed();
                }
            }
        }, error -> {
            if (mListener != null) {
                mListener.onInterstitialFullShowFail(error);
            }
        });
    }

    public boolean isReady() {
        return ready();
    }

    public void destroy() {
        mDestroyed = true;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return mEcpmInfo;
    }

    public String getAdNetworkRitId() {
        return mAdNetworkRitId;
    }
}
