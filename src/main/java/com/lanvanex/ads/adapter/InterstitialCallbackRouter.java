package com.lanvanex.ads.adapter;

import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The TradPlus load and show listeners of the GroMore interstitial and rewarded adapters, by
 * GroMore placement id, so that the GroMore callbacks reach the listeners of the adapter that
 * loads or shows that placement now. After removeListeners a placement's callbacks are dropped.
 */
public class InterstitialCallbackRouter {

    private static InterstitialCallbackRouter sInstance;

    /**
     * One listener per placement: a second add for the same id replaces the first, so callbacks go
     * to the adapter that registered last.
     */
    private final Map<String, TPLoadAdapterListener> mLoadListeners = new HashMap<>();
    private final Map<String, TPShowAdapterListener> mShowListeners = new HashMap<>();

    public static synchronized InterstitialCallbackRouter getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialCallbackRouter();
        }
        return sInstance;
    }

    public synchronized void addListener(String placementId, TPLoadAdapterListener listener) {
        mLoadListeners.put(placementId, listener);
    }

    public synchronized TPLoadAdapterListener getListener(String placementId) {
        // Null when nothing is registered for the placement or after removeListeners, and then the
        // callback has no listener to reach.
        return mLoadListeners.get(placementId);
    }

    public synchronized void addShowListener(String placementId, TPShowAdapterListener listener) {
        mShowListeners.put(placementId, listener);
    }

    public synchronized TPShowAdapterListener getShowListener(String placementId) {
        return mShowListeners.get(placementId);
    }

    /**
     * Drops both the load and the show listener at once; an unknown id changes nothing.
     */
    public synchronized void removeListeners(String placementId) {
        mLoadListeners.remove(placementId);
        mShowListeners.remove(placementId);
    }
}
