/*
 * Provides one process-wide Volley request queue and tracks device connectivity. getInstance
 * creates the singleton lazily with double-checked locking, and addToRequestQueue sends requests
 * through the shared queue. startMonitoring registers a Receiver for connectivity broadcasts,
 * which calls onNetworkStatusDidChange to refresh the cached NetworkInfo and pass it to every
 * registered Listener. stopMonitoring unregisters the receiver and drops all listeners.
 */
package com.melteno.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melteno.common.Log;

import java.util.ArrayList;

/**
 * Singleton class for performing HTTP requests and monitoring the network status.
 * Provides references to an initialized RequestQueue.
 */
public final class Network {
    private RequestQueue mRequestQueue;
    /**
     * volatile, so the double-checked test in getInstance sees a fully built instance from other
     * threads.
     */
    private static volatile Network mInstance;
    /**
     * Holds the application context of the first getInstance() call; later callers' contexts are ignored.
     */
    private static Context mCtx;
    /**
     * While true, broadcasts keep mNetworkInfo current, so getNetworkInfo reuses it instead of
     * querying.
     */
    private boolean mMonitoring = false;

    private NetworkInfo mNetworkInfo = null;
    private Receiver mReceiver = null;
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public static Network getInstance(Context context) {
        if (mInstance == null) {
            synchronized (Network.class) {
                if (mInstance == null) {
                    mInstance = new Network(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * @param context context
     *           <p/>
     *           <p/>
     *           constructor.
     */
    private Network(Context context) {
        // The context must not be null; only its application context is kept, so the singleton
        // holds no Activity.
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public NetworkInfo getNetworkInfo() {
        // Without monitoring, each call queries ConnectivityManager afresh; with monitoring, the
        // cached value is returned once set.
        if (mNetworkInfo == null || !mMonitoring) {
            updateNetworkInfo();
        }
        return mNetworkInfo;
    }

    /**
     * Enables network monitoring on device, detect and network status changes.
     */
    public void startMonitoring() {
        // The guard stops a second registration of the receiver while one is active.
        if (!mMonitoring || mReceiver == null) {
            mMonitoring = true;
            mReceiver = new Receiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            mCtx.registerReceiver(mReceiver, filter);
            Log.d("Network: startMonitoring...");
        }
    }

    /**
     * Disables network monitoring on device and clears the listeners.
     */
    public void stopMonitoring() {
        // Listeners are dropped here, so callers must register again after a later
        // startMonitoring.
        mMonitoring = false;
        mListeners.clear();
        if (mReceiver != null) {
            if (mCtx != null) {
                Log.d("Network: stopMonitoring");
                mCtx.unregisterReceiver(mReceiver);
                mReceiver = null;
            } else {
                Log.e("Network: stopMonitoring (Context is null!)");
            }
        }
    }

    /**
     * @param listener add to listener list
     */
    public void registerListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * @param listener remove from listener list.
     */
    public void unRegisterListener(Listener listener) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }


    /**
     * Called after network state changed,
     * by {@link Receiver#onReceive(Context, android.content.Intent)}
     */
    public void onNetworkStatusDidChange() {
        updateNetworkInfo();
        // Calls listeners in registration order, each with the same NetworkInfo, which is null
        // when no network is active.
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onNetworkStatusDidChange(mNetworkInfo);
        }
        Log.d("Network: onNetworkDidChange:%s", (mNetworkInfo != null && mNetworkInfo.isConnected()));
    }

    private void updateNetworkInfo() {
        mNetworkInfo = getNetworkInfo(mCtx);
    }

    private NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // A SecurityException yields null, which callers see the same as no active network.
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
