package com.ixnotia.admediation;

/**
 * Settings shared by the loaders of the waterfall engine, and one placement's strategy. Intervals
 * are in seconds (0: no freeze); the AdMob restart odds are fractions (0.25 is 25%; 0: no restart)
 * unless the remote config keys "admob_prx"/"admob_prz" give them.
 */
public class DGAdLoaderGroup {

    /**
     * These are static, so setting one changes it for every loader and placement.
     */
    public static long fbRequestInterval = 0;
    public static long fbRequestIntervalFilled = 0;
    /**
     * One-element arrays holding 0 by default, which means no restart.
     */
    public static float[] admobPX = {0f};
    public static float[] admobPZ = {0f};

    private final DGAdStrategy mStrategy;

    public DGAdLoaderGroup(DGAdStrategy strategy) {
        mStrategy = strategy;
    }

    public DGAdStrategy getStrategy() {
        return mStrategy;
    }
}
