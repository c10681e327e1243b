package com.bytedance.msdk.api;

/**
 * Stand-in for the GroMore SDK's GMAdEcpmInfo: the price (pre-eCPM in fen, as a string) and the
 * name of the network that filled the ad.
 */
public class GMAdEcpmInfo {

    private final String mPreEcpm;
    private final String mAdNetworkPlatformName;

    public GMAdEcpmInfo(String preEcpm, String adNetworkPlatformName) {
        mPreEcpm = preEcpm;
        mAdNetworkPlatformName = adNetworkPlatformName;
    }

    public String getPreEcpm() {
        return mPreEcpm;
    }

    public String getAdNetworkPlatformName() {
        return mAdNetworkPlatformName;
    }
}
