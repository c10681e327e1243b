package com.ixnotia.admediation.event;

/**
 * Base of the interstitial adapters that DGAdInterstitialFactory builds by class name.
 */
public abstract class DGAdInterstitialCustomEvent {
}
