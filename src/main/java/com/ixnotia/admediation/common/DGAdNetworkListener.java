package com.ixnotia.admediation.common;

import android.net.NetworkInfo;

/**
 * Told by DGAdNetwork when the connectivity changes.
 */
public interface DGAdNetworkListener {
    /**
     * @param networkInfo the active network, or null when there is none
     */
    void onNetworkStatusDidChange(NetworkInfo networkInfo);
}
