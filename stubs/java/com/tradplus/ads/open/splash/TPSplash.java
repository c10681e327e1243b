package com.tradplus.ads.open.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.standin.TPUnitAd;

import java.util.Map;

/**
 * Stand-in for the TradPlus SDK's TPSplash: one splash unit shown in the container given to
 * loadAd, loaded and shown by com.tradplus.ads.standin.TPUnitAd (a custom splash adapter from the
 * stand-in setup, or a plain "AD" block with a Skip button that closes by itself after
 * TPUnitAd.SPLASH_MILLIS). The splash ad has no native ad object to hand over (null).
 */
public class TPSplash {

    private final TPUnitAd mAd;
    private SplashAdListener mListener;

    public TPSplash(Context context, String adUnitId) {
        mAd = new TPUnitAd(context, adUnitId, TPUnitAd.Kind.SPLASH, new TPUnitAd.Events() {
            @Override
            public void loaded(TPAdInfo info) {
                if (mListener != null) {
                    mListener.onAdLoaded(info, null);
                }
            }

            @Override
            public void loadFailed(TPAdError error) {
                if (mListener != null) {
                    mListener.onAdLoadFailed(error);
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
            }

            @Override
            public void videoEnd(TPAdInfo info) {
            }

            @Override
            public void reward(TPAdInfo info) {
            }

            @Override
            public void showFailed(TPAdInfo info, TPAdError error) {
                if (mListener != null) {
                    mListener.onAdShowFailed(info, error);
                }
            }
        });
    }

    public void setCustomParams(Map<String, Object> customParams) {
        mAd.setCustomParams(customParams);
    }

    public void setAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        mAd.setLayerListener(listener);
    }

    public void loadAd(ViewGroup adContainer) {
        mAd.load(adContainer);
    }

    public void showAd() {
        mAd.show(null);
    }
}
