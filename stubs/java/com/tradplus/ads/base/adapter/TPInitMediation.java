package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TradPlus SDK's base of a custom network's init class. It keeps, per app id,
 * whether the network is initialised and the callbacks waiting for an init in progress:
 * hasInit queues the callback and answers whether an init was already running; sendResult marks
 * the id and answers every queued callback.
 */
public abstract class TPInitMediation {

    private final Set<String> mInited = new HashSet<>();
    private final Map<String, List<InitCallback>> mWaiting = new HashMap<>();

    public interface InitCallback {
        void onSuccess();

        void onFailed(String code, String msg);
    }

    public abstract void initSDK(Context context, Map<String, Object> userParams,
                                 Map<String, String> tpParams, InitCallback callback);

    public abstract void suportGDPR(Context context, Map<String, Object> userParams);

    public abstract String getNetworkVersionCode();

    public abstract String getNetworkVersionName();

    public synchronized boolean isInited(String appId) {
        return mInited.contains(appId);
    }

    public synchronized void removeInited(String appId) {
        mInited.remove(appId);
    }

    /** Queues the callback; true when an init for this id is already running. */
    public synchronized boolean hasInit(String appId, InitCallback callback) {
        List<InitCallback> waiting = mWaiting.get(appId);
        boolean running = waiting != null;
        if (!running) {
            waiting = new ArrayList<>();
            mWaiting.put(appId, waiting);
        }
        if (callback != null) {
            waiting.add(callback);
        }
        return running;
    }

    public void sendResult(String appId, boolean success) {
        List<InitCallback> waiting;
        synchronized (this) {
            if (success) {
                mInited.add(appId);
            }
            waiting = mWaiting.remove(appId);
        }
        if (waiting == null) {
            return;
        }
        for (InitCallback callback : waiting) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed("init_failed", "network SDK failed to init");
            }
        }
    }
}
