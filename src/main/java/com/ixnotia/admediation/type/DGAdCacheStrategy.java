package com.ixnotia.admediation.type;

/**
 * How the mediation fills its cache.
 */
public enum DGAdCacheStrategy {
    /**
     * The only value, so every cache fill uses this strategy.
     */
    Min
}
