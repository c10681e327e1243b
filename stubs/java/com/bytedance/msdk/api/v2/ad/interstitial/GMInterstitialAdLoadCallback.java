package com.bytedance.msdk.api.v2.ad.interstitial;

import com.bytedance.msdk.api.AdError;

/**
 * Stand-in for the GroMore SDK's GMInterstitialAdLoadCallback: the answer to an interstitial load.
 */
public interface GMInterstitialAdLoadCallback {

    void onInterstitialLoadFail(AdError adError);

    void onInterstitialLoad();
}
