package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle SDK's TTAdSdk: the entry to its ad manager. */
public class TTAdSdk {

    private static final TTAdManager sAdManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
