package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GroMore SDK's GMUnifiedNativeAd: a load fills with one express native ad, the
 * stand-in's plain view (see GMNativeAd).
 */
public class GMUnifiedNativeAd extends GMBaseAd {

    private GMNativeAd mNativeAd;

    public GMUnifiedNativeAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotNative adSlot, final GMNativeAdLoadCallback callback) {
        answerLoad(() -> {
            mNativeAd = new GMNativeAd(mActivity);
            List<GMNativeAd> ads = new ArrayList<>();
            ads.add(mNativeAd);
            callback.onAdLoaded(ads);
        }, callback::onAdLoadedFail);
    }

    public void destroy() {
        mDestroyed = true;
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
