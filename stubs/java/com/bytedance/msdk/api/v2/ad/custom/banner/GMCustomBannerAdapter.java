package com.bytedance.msdk.api.v2.ad.custom.banner;

import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.standin.CustomAdnHost;

/**
 * Stand-in for the GroMore SDK's GMCustomBannerAdapter: the base of an app's class that loads a
 * banner from a custom ad network. The stand-in creates it by the class name its setup gives for a
 * banner unit, calls load, and shows getAdView() as the unit's banner; what the adapter reports
 * through the call* methods reaches the GMBannerAd's callbacks (see CustomAdnHost). The call*
 * methods may be called on any thread.
 */
public abstract class GMCustomBannerAdapter {

    public abstract void load(Context context, GMAdSlotBanner adSlot, GMCustomServiceConfig serviceConfig);

    public abstract View getAdView();

    public abstract GMAdConstant.AdIsReadyStatus isReadyStatus();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** 1 when the setup has the network's price bid for the unit (the adapter gives it), else 0. */
    public final int getBiddingType() {
        return CustomAdnHost.biddingType(this);
    }

    public final void callLoadSuccess() {
        CustomAdnHost.bannerLoaded(this, Double.NaN);
    }

    public final void callLoadSuccess(double ecpm) {
        CustomAdnHost.bannerLoaded(this, ecpm);
    }

    public final void callLoadFail(GMCustomAdError error) {
        CustomAdnHost.bannerFailed(this, error);
    }

    public final void callBannerAdShow() {
        CustomAdnHost.bannerEvent(this, CustomAdnHost.SHOW);
    }

    public final void callBannerAdClicked() {
        CustomAdnHost.bannerEvent(this, CustomAdnHost.CLICK);
    }

    public final void callBannerAdClosed() {
        CustomAdnHost.bannerEvent(this, CustomAdnHost.CLOSE);
    }
}
