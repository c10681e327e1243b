package com.ixnotia.admediation.type;

/**
 * Ad formats the mediation knows; DGAdConfig maps them to and from the config's type names.
 */
public enum DGAdType {
    Unknown,
    Banner,
    Hbanner,
    Bbanner,
    Interstitial,
    RewardedVideo,
    Native,
    Splash;

    public boolean isBanner() {
        // Hbanner and Bbanner count as banners too.
        return this == Banner || this == Hbanner || this == Bbanner;
    }

    public boolean isRewardedAd() {
        return this == RewardedVideo;
    }

    /**
     * Native and Splash are not counted as full screen here.
     */
    public boolean isFullScreenAd() {
        return this == Interstitial || this == RewardedVideo;
    }

    /**
     * The no-ads purchase removes every ad the player did not ask for; rewarded videos stay.
     */
    public boolean disabledByNoAd() {
        // Unknown gives false as well, so a type the config could not name is not blocked by this
        // check.
        return this != Unknown && this != RewardedVideo;
    }
}
