package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

/** Stand-in for the GroMore SDK's GMBannerAdListener: what a shown banner reports. */
public interface GMBannerAdListener {

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdShow();

    void onAdShowFail(AdError adError);
}
