package com.melteno.network;

import android.net.NetworkInfo;

/**
 * Receives connectivity changes from Network.
 */
public interface Listener {
    /**
     * @param networkInfo <p>
     * Called by {@link Network} after the network state changed.
     */
    public void onNetworkStatusDidChange(NetworkInfo networkInfo);
}
