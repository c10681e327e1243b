package com.tradplus.ads.open.reward;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.standin.TPUnitAd;

/**
 * Stand-in for the TradPlus SDK's TPReward: one rewarded-video unit, loaded and shown by
 * com.tradplus.ads.standin.TPUnitAd (a custom adapter from the stand-in setup, or a plain
 * full-screen ad that rewards on close).
 */
public class TPReward {

    private final TPUnitAd mAd;
    private RewardAdListener mListener;

    public TPReward(Activity activity, String adUnitId) {
        mAd = new TPUnitAd(activity, adUnitId, TPUnitAd.Kind.REWARD, new TPUnitAd.Events() {
            @Override
            public void loaded(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdLoaded(info);
                }
            }

            @Override
            public void loadFailed(TPAdError error) {
                if (mListener != null) {
                    mListener.onAdFailed(error);
                }
            }

            @Override
            public void shown(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdImpression(info);
                }
            }

            @Override
            public void clicked(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdClicked(info);
                }
            }

            @Override
            public void closed(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdClosed(info);
                }
            }

            @Override
            public void videoStart(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdVideoStart(info);
                }
            }

            @Override
            public void videoEnd(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdVideoEnd(info);
                }
            }

            @Override
            public void reward(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdReward(info);
                }
            }

            @Override
            public void showFailed(TPAdInfo info, TPAdError error) {
                if (mListener != null) {
                    mListener.onAdVideoError(info, error);
                }
            }
        });
    }

    public void setAdListener(RewardAdListener listener) {
        mListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        mAd.setLayerListener(listener);
    }

    public void loadAd() {
        mAd.load(null);
    }

    public boolean isReady() {
        return mAd.isReady();
    }

    /**
     * The sceneId argument is ignored here, while the TradPlus SDK uses it to tag the show with an
     * ad scene in its reports.
     */
    public void showAd(Activity activity, String sceneId) {
        mAd.show(activity);
    }
}
