package com.degoo.diguogameshow;

/**
 * Told when the app config fetch has ended.
 */
public interface AppConfigListener {
    /**
     * False also when the manifest gives no config URL.
     */
    void onCacheAppConfig(boolean isSuccess);
}
