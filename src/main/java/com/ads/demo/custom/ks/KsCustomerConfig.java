/*
 * Starts KsAdSDK when the framework initializes this network, and reports fixed adapter and
 * network SDK version strings. Initialization runs on a pool thread with the framework's app id
 * and the host app's name. callInitSuccess is called once KsAdSDK.init returns.
 */
package com.ads.demo.custom.ks;

import android.content.Context;

import com.ads.demo.util.ThreadUtils;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.ixnotia.admediation.base.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import java.util.Map;

public class KsCustomerConfig extends GMCustomAdapterConfiguration {



    @Override
    public void initializeADN(final Context context, final GMCustomInitConfig gmCustomInitConfig,  Map<String, Object> map) {


        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // A Context is needed to resolve the name, so with a null context the resource id
                // integer, turned into a string, is used instead.
                String appName = context != null ? context.getString(R.string.app_name) : R.string.app_name + "";
                KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(gmCustomInitConfig.getAppId())
                        .appName(appName)
                        .showNotification(true)
                        .debug(false) // 是否在logcat日志中打印错误必要的少量日志
                        .build());
                callInitSuccess();

            }
        });

    }

    // 设置适配器版本号
    @Override
    public String getAdapterSdkVersion() {
        return "1.0.1";
    }


    // 设置 ADN SDK 版本号
    @Override
    public String getNetworkSdkVersion() {
        return "3.3.31";
    }


}
