package com.tradplus.ads.base.adapter.interstitial;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** Stand-in for the TradPlus SDK's base class of custom interstitial adapters. */
public abstract class TPInterstitialAdapter extends TPBaseAdapter {
}
