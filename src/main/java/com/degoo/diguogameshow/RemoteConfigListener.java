package com.degoo.diguogameshow;

/**
 * When the manifest URL is missing, onStart(false) is called synchronously from inside
 * RemoteConfig.start.
 */
public interface RemoteConfigListener {
    /** Called once the update config has been fetched (success) or could not be. */
    void onStart(boolean success);
}
