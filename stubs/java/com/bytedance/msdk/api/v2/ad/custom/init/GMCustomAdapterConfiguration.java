package com.bytedance.msdk.api.v2.ad.custom.init;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.standin.CustomAdnHost;

import java.util.Map;

/**
 * Stand-in for the GroMore SDK's GMCustomAdapterConfiguration: the base of an app's class that
 * initialises a custom ad network. The stand-in creates it by the class name its setup gives and
 * calls initializeADN once, before the network's first load (see CustomAdnHost).
 */
public abstract class GMCustomAdapterConfiguration {

    public abstract void initializeADN(Context context, GMCustomInitConfig initConfig, Map<String, Object> localExtra);

    public abstract String getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    /** Tells the SDK that the network is ready; its waiting loads go ahead. Any thread. */
    public final void callInitSuccess() {
        CustomAdnHost.initDone(this);
    }
}
