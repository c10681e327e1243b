package com.tradplus.ads.base.adapter;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

/**
 * Stand-in for the TradPlus SDK's custom-adapter base: the SDK (here
 * com.tradplus.ads.standin.TPUnitAd) sets the two listeners, calls loadCustomAd with the app's
 * custom parameters and the unit's settings, and showAd once the adapter reported a load. A
 * loaded ad counts as timed out one hour after setFirstLoadedTime (the stand-in's expiry).
 */
public abstract class TPBaseAdapter {

    private static final long AD_EXPIRY_MILLIS = 60 * 60 * 1000;

    public TPLoadAdapterListener mLoadAdapterListener;
    public TPShowAdapterListener mShowListener;

    private long mFirstLoadedTime;
    private Object mNetworkObjectAd;

    public abstract void loadCustomAd(Context context, Map<String, Object> userParams,
                                      Map<String, String> tpParams);

    public abstract void showAd();

    public abstract boolean isReady();

    public abstract void clean();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public void setFirstLoadedTime() {
        mFirstLoadedTime = SystemClock.elapsedRealtime();
    }

    public boolean isAdsTimeOut() {
        return mFirstLoadedTime > 0
                && SystemClock.elapsedRealtime() - mFirstLoadedTime > AD_EXPIRY_MILLIS;
    }

    public void setNetworkObjectAd(Object networkObjectAd) {
        mNetworkObjectAd = networkObjectAd;
    }
}
