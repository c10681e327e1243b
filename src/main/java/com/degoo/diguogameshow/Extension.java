package com.degoo.diguogameshow;

/**
 * Hooks that the app's own code offers: the cross-promo download of a house-ad item, and the
 * decrypt hook of the ad-config assets.
 */
public class Extension {

    private static ExtensionListener sListener;

    public static void setListener(ExtensionListener listener) {
        sListener = listener;
    }

    /** Hands a house-ad item to the listener, which launches or downloads its app. */
    public static void openDownloadUrl(String pkg, String name, String url) {
        // With no listener set, a click does nothing.
        if (sListener != null) {
            sListener.openDownloadUrl(pkg, name, url);
        }
    }

    /**
     * Decodes nothing: the app ships no encrypted asset and takes its ad config from the server,
     * so the answer is empty, as it is with no hook set.
     */
    public static String decrypt(String source) {
        // Gives "" for any input, null included; source is never read.
        return "";
    }
}
