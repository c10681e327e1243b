package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMFullVideoAd: loads a plain full-screen ad and shows it over the
 * given activity (see GMStandIn.showFullScreen); show, click, and on close the end of the "video"
 * and the close are reported to the listener set at show time.
 */
public class GMFullVideoAd extends GMBaseAd {

    private GMFullVideoAdListener mListener;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(GMAdSlotFullVideo adSlot, final GMFullVideoAdLoadCallback callback) {
        answerLoad(() -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }

    public void showFullAd(Activity activity) {
        showFullScreen(activity, new GMStandIn.Events() {
            @Override
            public void onShow() {
                if (mListener != null) {
                    mListener.onFullVideoAdShow();
                }
            }

            @Override
            public void onClick() {
                if (mListener != null) {
                    mListener.onFullVideoAdClick();
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onVideoComplete();
                }
                if (mListener != null) {
                    mListener.onFullVideoAdClosed();
                }
            }
        }, error -> {
            if (mListener != null) {
                mListener.onFullVideoAdShowFail(error);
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
