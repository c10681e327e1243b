package com.degoo.diguogameshow;

/**
 * Receives the network and IP information found for statistics.
 */
public interface MeltenoStaListener {
    /**
     * UnityMessenger.onNetworkInfo forwards a string like this as it is, or "" for null.
     */
    void onNetworkInfo(String info);

    void onIP(String ip, String country, boolean adResult);
}
