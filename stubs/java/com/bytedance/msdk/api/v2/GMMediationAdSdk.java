package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.standin.GMStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GroMore SDK's GMMediationAdSdk: initialize() "fetches" the mediation config
 * (it arrives on the main looper right away, as long as an app id was given) and then tells the
 * registered GMSettingConfigCallbacks. Which ads fill is the stand-in's setup, see GMStandIn.
 */
public class GMMediationAdSdk {

    private static final String TAG = "GMMediationAdSdk";
    private static final String SDK_VERSION = "standin-1.0";

    private static boolean sConfigLoaded = false;
    private static final List<GMSettingConfigCallback> sCallbacks = new ArrayList<>();

    /** Without an app id the config never arrives, as with a real SDK that cannot fetch it. */
    public static void initialize(Context context, GMAdConfig config) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            Log.w(TAG, "initialize without an app id: no config will arrive");
            return;
        }
        Log.i(TAG, "initialize " + config.getAppId());
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (sConfigLoaded) {
                    return;
                }
                sConfigLoaded = true;
                List<GMSettingConfigCallback> callbacks = new ArrayList<>(sCallbacks);
                sCallbacks.clear();
                for (GMSettingConfigCallback callback : callbacks) {
                    callback.configLoad();
                }
            }
        });
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    /** A callback registered after the config has arrived is told on the main looper at once. */
    public static void registerConfigCallback(final GMSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        if (sConfigLoaded) {
            GMStandIn.post(new Runnable() {
                @Override
                public void run() {
                    callback.configLoad();
                }
            });
        } else if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        sCallbacks.remove(callback);
    }
}
