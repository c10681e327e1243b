package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Baidu SDK's init settings; init() only records that the SDK was set up. */
public class BDAdConfig {
    private static final String TAG = "BDAdConfig";
    private static BDAdConfig sInited;

    public final String appName;
    public final String appsid;
    public final BDDialogParams dialogParams;

    private BDAdConfig(Builder builder) {
        appName = builder.appName;
        appsid = builder.appsid;
        dialogParams = builder.dialogParams;
    }

    public void init() {
        sInited = this;
        Log.i(TAG, "init " + appsid + " " + appName);
    }

    public static class Builder {
        private String appName;
        private String appsid;
        private BDDialogParams dialogParams;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setDialogParams(BDDialogParams dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(this);
        }
    }
}
