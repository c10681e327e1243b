package com.ixnotia.admediation.event;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Base for a splash ad adapter: it loads through loadSplashAd, shows into a container and reports
 * through its listener.
 */
public abstract class DGAdSplashCustomEvent {
    public interface DGAdSplashCustomEventListener {
        void onSplashAdLoaded();

        void onSplashAdFailed();

        void onSplashAdShown();

        void onSplashClicked();

        void onSplashAdDismissed();
    }

    /**
     * There is no global listener here; each adapter reports only to its own listener.
     */
    private DGAdSplashCustomEventListener mAdListener = null;

    public DGAdSplashCustomEventListener getAdListener() {
        return mAdListener;
    }

    /**
     * Replacing the listener redirects later events; null is stored as given.
     */
    public void setAdListener(DGAdSplashCustomEventListener listener) {
        mAdListener = listener;
    }

    /**
     * True when the network has one global ad object rather than one per placement.
     */
    public boolean isSingleton() {
        return false;
    }

    public abstract void loadSplashAd(Context context,
            DGAdSplashCustomEventListener customEventSplashListener,
            Map<String, Object> localExtras);

    public abstract void showSplashAd(FrameLayout container);

    public abstract void onInvalidate();

    public abstract String sdkPlacementId(Map<String, Object> localExtras);
}
