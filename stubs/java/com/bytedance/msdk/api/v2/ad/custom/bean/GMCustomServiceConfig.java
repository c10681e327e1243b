package com.bytedance.msdk.api.v2.ad.custom.bean;

/**
 * Stand-in for the GroMore SDK's GMCustomServiceConfig: the custom network's slot that serves an
 * ad unit, from the SDK's setup, handed to the adapter's load.
 */
public class GMCustomServiceConfig {

    private final String mADNNetworkSlotId;

    public GMCustomServiceConfig(String adnNetworkSlotId) {
        mADNNetworkSlotId = adnNetworkSlotId;
    }

    public String getADNNetworkSlotId() {
        return mADNNetworkSlotId;
    }
}
