package com.ixnotia.admediation.event;

/**
 * Base of the banner adapters that DGAdBannerFactory builds by class name.
 */
public abstract class DGAdBannerCustomEvent {
}
