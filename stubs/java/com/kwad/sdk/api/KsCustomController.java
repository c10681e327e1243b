package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou SDK's privacy controller, which the app subclasses to say what the SDK
 * may read. By default it may read the installed-app list.
 */
public abstract class KsCustomController {
    public boolean canReadInstalledPackages() {
        return true;
    }
}
