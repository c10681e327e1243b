/*
 * Compile-time switches for debugging and for turning ad formats and networks off. Every flag is a
 * static final boolean set to false, which makes it a compile-time constant: javac folds it into
 * each class that reads it, so after changing one, every class that reads it must be recompiled.
 */
package com.ixnotia.admediation;

public class DGAdDebug {
    public static final boolean ON_ECPM_LOCAL = false;
    public static final boolean ON_ECPM_TEST_APP = false;
    public static final boolean ON_DEBUG_SUBS_INTERSTITIAL = false;
    public static final boolean ON_DEBUG_SUBS_REWARDEDVIDEO = false;
    public static final boolean ON_DEBUG = false;

    /**
     * Every OFF_ flag is false in this build, like the ON_ flags above.
     */
    public static final boolean OFF_BANNER = false;
    public static final boolean OFF_BBANNER = false;
    public static final boolean OFF_HBANNER = false;
    public static final boolean OFF_NATIVE = false;
    public static final boolean OFF_SPLASH = false;
    public static final boolean OFF_INTERSTITIAL = false;
    public static final boolean OFF_REWARDEDVIDEO = false;
    public static final boolean OFF_APPLOVIN = false;
    public static final boolean OFF_FYBER = false;
    public static final boolean OFF_VUNGLE = false;
    public static final boolean OFF_ADCOLONY = false;
    public static final boolean OFF_CHARTBOOST = false;
    public static final boolean OFF_INMOBI = false;
    public static final boolean OFF_UNITY = false;
    public static final boolean OFF_FACEBOOK = false;
    public static final boolean OFF_TOUTIAO = false;
    public static final boolean OFF_TENCENT = false;
    public static final boolean OFF_KUAISHOU = false;
    public static final boolean OFF_MOBVISTA = false;
    public static final boolean OFF_ADSENSE = false;
    public static final boolean OFF_MOPUB = false;
    public static final boolean OFF_MMEDIA = false;

    /**
     * Standalone switch with no group; false here.
     */
    public static final boolean OFF_CHECK_IMP = false;

    /**
     * Test switch, also false, so any branch it guards is constant-folded away.
     */
    public static final boolean ON_NATIVE_LAYOUT_TEST = false;
}
