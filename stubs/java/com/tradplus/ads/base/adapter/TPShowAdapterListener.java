package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.common.TPError;

/** Stand-in for the TradPlus SDK's show listener that a custom adapter reports its show to. */
public interface TPShowAdapterListener {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdVideoStart();

    void onAdVideoEnd();

    void onAdVideoClicked();

    void onAdVideoError(TPError error);

    void onReward();

    void onRewardSkip();

    void onPlayAgainReward();

    void onAdAgainVideoStart();

    void onAdAgainVideoClicked();

    void onAdAgainVideoEnd();

    void onZoomOutEnd();
}
