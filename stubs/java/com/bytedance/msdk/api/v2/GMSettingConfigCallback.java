package com.bytedance.msdk.api.v2;

/**
 * Stand-in for the GroMore SDK's GMSettingConfigCallback: told once the SDK's config has arrived.
 */
public interface GMSettingConfigCallback {

    void configLoad();
}
