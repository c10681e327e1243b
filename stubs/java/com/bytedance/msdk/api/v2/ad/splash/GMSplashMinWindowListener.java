package com.bytedance.msdk.api.v2.ad.splash;

/**
 * Stand-in for the GroMore SDK's GMSplashMinWindowListener: told when a splash ad shrinks into a
 * small window.
 */
public interface GMSplashMinWindowListener {

    void onMinWindowStart();

    void onMinWindowPlayFinish();
}
