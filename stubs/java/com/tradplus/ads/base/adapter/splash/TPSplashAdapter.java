package com.tradplus.ads.base.adapter.splash;

import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/**
 * Stand-in for the TradPlus SDK's base class of custom splash adapters: the SDK hands the adapter
 * the container the app gave to TPSplash.loadAd.
 */
public abstract class TPSplashAdapter extends TPBaseAdapter {
    public ViewGroup mAdContainerView;
}
