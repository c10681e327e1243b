package com.ixnotia.admediation.type;

/**
 * Ad networks; DGAdConfig maps them to and from the config's platform names.
 */
public enum DGAdPlatform {
    Unknown,
    Adsense,
    Facebook,
    Mopub,
    Inmobi,
    Chartboost,
    Unity,
    Tapjoy,
    Adcolony,
    AppLovin,
    MobVista,
    Tencent,
    Vungle,
    Mmedia,
    Toutiao,
    TopOn,
    Mintegral,
    Fyber,
    Kuaishou,
    gdt,
    baidu,
    sigmob;

    /**
     * A bit of its own for each platform (0 for Unknown), so several can be passed as one mask.
     */
    public long getValue() {
        // Example: Adsense (ordinal 1) gives 1, Facebook gives 2, sigmob (ordinal 21) gives 1 <<
        // 20. Inserting a constant moves the bits of those after it.
        return this == Unknown ? 0 : 1L << (ordinal() - 1);
    }
}
