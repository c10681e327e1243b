package com.bytedance.msdk.api.v2;

/**
 * Stand-in for the GroMore SDK's GMPrivacyConfig: what the app allows the SDK to collect. The app
 * overrides these answers; the stand-in collects nothing, so it never asks.
 */
public class GMPrivacyConfig {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return GMAdConstant.ADULT_STATE.AGE_ADULT;
    }

    public boolean appList() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }
}
