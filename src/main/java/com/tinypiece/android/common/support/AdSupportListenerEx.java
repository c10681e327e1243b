package com.tinypiece.android.common.support;

/**
 * Ad events with the shown ad's details, for revenue reporting.
 */
public interface AdSupportListenerEx {
    void onAdImpression(String label, ADSupport.AdInfo adInfo);

    void onAdRewarded(String label, ADSupport.AdInfo adInfo);

    void onAdDidClick(String label, ADSupport.AdInfo adInfo);

    void onAdDidDismiss(String label, ADSupport.AdInfo adInfo);
}
