package com.tradplus.ads.base.adapter.reward;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** Stand-in for the TradPlus SDK's base class of custom rewarded-video adapters. */
public abstract class TPRewardAdapter extends TPBaseAdapter {
}
