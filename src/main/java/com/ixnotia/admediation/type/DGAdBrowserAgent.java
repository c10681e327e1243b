package com.ixnotia.admediation.type;

/**
 * Where an ad's link is opened.
 */
public enum DGAdBrowserAgent {
    /**
     * The only value, so every ad link opens inside the app.
     */
    IN_APP
}
