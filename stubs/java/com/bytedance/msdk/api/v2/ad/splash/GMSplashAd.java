package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMSplashAd: a load fills at once (so it never times out), and
 * showAd puts the stand-in's plain splash ("AD" on a solid block and a "Skip" control) into the
 * container. It reports show, a click when the block is tapped, skip when "Skip" is tapped, and
 * dismiss after GMStandIn.SPLASH_MILLIS; either end takes the view out of the container.
 */
public class GMSplashAd extends GMBaseAd {

    private GMSplashAdListener mListener;
    private View mSplashView;

    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            if (end() && mListener != null) {
                mListener.onAdDismiss();
            }
        }
    };

    public GMSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        mListener = listener;
    }

    /**
     * The stand-in's splash never shrinks into a small window, so this listener is never called.
     */
    public void setMinWindowListener(GMSplashMinWindowListener listener) {
    }

    public void loadAd(GMAdSlotSplash adSlot, GMSplashAdLoadCallback callback) {
        loadAd(adSlot, null, callback);
    }

    /** networkRequestInfo: a fallback network's request, which the stand-in never needs. */
    public void loadAd(GMAdSlotSplash adSlot, Object networkRequestInfo, final GMSplashAdLoadCallback callback) {
        answerLoad(callback::onSplashAdLoadSuccess, callback::onSplashAdLoadFail);
    }

    public void showAd(ViewGroup container) {
        if (!ready() || container == null || mSplashView != null) {
            GMStandIn.post(() -> {
                if (mListener != null) {
                    mListener.onAdShowFail(new AdError(GMStandIn.ERROR_NOT_READY, "no splash ad ready to show"));
                }
            });
            return;
        }
        mReady = false;
        mSplashView = GMStandIn.splashView(container.getContext(), v -> {
            if (mListener != null && !mDestroyed) {
                mListener.onAdClicked();
            }
        }, v -> {
            GMStandIn.cancel(mDismiss);
            if (end() && mListener != null) {
                mListener.onAdSkip();
            }
        });
        container.addView(mSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GMStandIn.post(() -> {
            if (mListener != null && !mDestroyed) {
                mListener.onAdShow();
            }
        });
        GMStandIn.postDelayed(mDismiss, GMStandIn.SPLASH_MILLIS);
    }

    /** Takes the shown splash down; false when it is already down or the ad was destroyed. */
    private boolean end() {
        if (mSplashView == null || mDestroyed) {
            return false;
        }
        if (mSplashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
        }
        mSplashView = null;
        return true;
    }

    public boolean isReady() {
        return ready();
    }

    /** There is no small window to finish (see setMinWindowListener). */
    public void splashMinWindowAnimationFinish() {
    }

    public void destroy() {
        GMStandIn.cancel(mDismiss);
        end();
        mDestroyed = true;
    }
}
