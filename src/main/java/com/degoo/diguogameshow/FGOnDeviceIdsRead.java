package com.degoo.diguogameshow;

/**
 * Receives the advertising id; it may be null when the device gives none.
 */
public interface FGOnDeviceIdsRead {
    /**
     * Called on the UI thread with whatever setIDFA last stored.
     */
    void onGoogleAdIdRead(String adId);
}
