package com.tradplus.ads.base.bean;

/**
 * Stand-in for the TradPlus SDK's TPBaseAd (the network ad object handed to a splash listener).
 * The stand-in has no network ad objects and passes null.
 */
public class TPBaseAd {
}
