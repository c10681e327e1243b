/*
 * Initializes the ad network SDK for the mediation framework. On a pool thread it builds the SDK
 * configuration from the app name resource and the app id in the framework's init config, calls
 * init, and then reports success.
 */
package com.ads.demo.custom.bd;

import android.content.Context;

import com.ads.demo.util.ThreadUtils;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.ixnotia.admediation.base.R;

import java.util.Map;

public class BdCustomerConfig extends GMCustomAdapterConfiguration {
@Override
public void initializeADN(final Context context, final GMCustomInitConfig gmCustomInitConfig, Map<String, Object> localExtra) {
    ThreadUtils.runOnThreadPool(new Runnable() {
        @Override
        public void run() {
            BDAdConfig bdAdConfig = new BDAdConfig.Builder().setAppName(context.getString(R.string.app_name))
                    .setAppsid(gmCustomInitConfig.getAppId())
                    .setDialogParams(new BDDialogParams.Builder()
                            .setDlDialogType(0)
                            .setDlDialogAnimStyle(0)
                            .build()).build(context);
            // callInitSuccess follows init directly. If building or init throws, the pooled task
            // ends before success is reported.
            bdAdConfig.init();
            callInitSuccess();
        }
    });

}

/**
 * Both version getters return fixed strings, not values read from the SDK.
 */
@Override
public String getAdapterSdkVersion() {
    return "1.0.1";
}

@Override
public String getNetworkSdkVersion() {
    return "9.241";
}
}
