package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kuaishou SDK's entry point: init keeps the settings; the load manager answers
 * native-ad requests with plain stand-in ads (KsLoadManager).
 */
public class KsAdSDK {
    private static final String TAG = "KsAdSDK";
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();
    private static SdkConfig sConfig;

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
        Log.i(TAG, "init " + (config == null ? null : config.appId));
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
