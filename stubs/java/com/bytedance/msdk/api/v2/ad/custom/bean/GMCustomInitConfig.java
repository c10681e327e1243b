package com.bytedance.msdk.api.v2.ad.custom.bean;

/**
 * Stand-in for the GroMore SDK's GMCustomInitConfig: a custom network's settings from the SDK's
 * setup, handed to its adapter configuration's initializeADN.
 */
public class GMCustomInitConfig {

    private final String mAppId;

    public GMCustomInitConfig(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
