/*
 * Holds a lazily created process-wide singleton that owns a Volley request queue, a cached
 * snapshot of the active network and an optional connectivity broadcast receiver. The snapshot is
 * read on first use and is refreshed only while monitoring runs. Each broadcast replaces the
 * snapshot and then passes it to every registered listener. Repeated calls to startMonitoring or
 * stopMonitoring do nothing, because both are guarded by the receiver field.
 */
package com.ixnotia.admediation.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * The ad mediation's request queue and connectivity monitor (one per process).
 */
public final class DGAdNetwork {
    private static DGAdNetwork sInstance;

    private final Context mContext;
    private RequestQueue mRequestQueue;
    private NetworkInfo mNetworkInfo;
    private BroadcastReceiver mReceiver;
    private final ArrayList<DGAdNetworkListener> mListeners = new ArrayList<>();

    /**
     * The first call needs a context (DGAdUtils' context is used when it is null); later calls may
     * pass null.
     */
    public static synchronized DGAdNetwork getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) {
                context = DGAdUtils.getContext();
            }
            // The application context is kept, so the singleton holds no activity. If no context
            // is passed and DGAdUtils has none either, this throws a NullPointerException.
            sInstance = new DGAdNetwork(context.getApplicationContext());
        }
        return sInstance;
    }

    private DGAdNetwork(Context context) {
        mContext = context;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // The queue is built on the first request rather than in the constructor, so no queue
            // exists until a request is added.
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mRequestQueue.add(req);
    }

    public NetworkInfo getNetworkInfo() {
        // A null result is not cached, so the next call reads again. A non-null value is kept and,
        // without monitoring, is never refreshed.
        if (mNetworkInfo == null) {
            mNetworkInfo = readNetworkInfo();
        }
        return mNetworkInfo;
    }

    public void registerListener(DGAdNetworkListener listener) {
        // Duplicates are detected with equals and ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void startMonitoring() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mNetworkInfo = readNetworkInfo();
                DGAdLog.d("DGAdNetwork: connected=%s", mNetworkInfo != null && mNetworkInfo.isConnected());
                // Iterates a copy, so a listener may register another listener during its
                // callback.
                for (DGAdNetworkListener listener : new ArrayList<>(mListeners)) {
                    listener.onNetworkStatusDidChange(mNetworkInfo);
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopMonitoring() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private NetworkInfo readNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
