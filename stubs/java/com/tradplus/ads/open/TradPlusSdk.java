package com.tradplus.ads.open;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.base.GlobalTradPlus;

/**
 * Stand-in for the TradPlus SDK's entry point: initSdk starts following the
 * app's activities (GlobalTradPlus); ad units are answered by com.tradplus.ads.standin.
 */
public class TradPlusSdk {
    private static final String TAG = "TradPlusSdk";

    private static boolean sAuthUID;

    public static void setAuthUID(Context context, boolean authUID) {
        sAuthUID = authUID;
    }

    public static void initSdk(Context context, String appId) {
        // Here the app id is only logged; the real initSdk starts the SDK for that app id.
        Log.i(TAG, "initSdk " + appId + " authUID=" + sAuthUID);
        GlobalTradPlus.getInstance().trackActivities(context);
    }
}
