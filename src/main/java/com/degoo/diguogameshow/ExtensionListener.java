package com.degoo.diguogameshow;

/**
 * Set through Extension.setListener; it gets the clicks on MeltenoGameShow's install button.
 */
public interface ExtensionListener {
    /** Opens or downloads the app of a house-ad item. */
    void openDownloadUrl(String pkg, String name, String url);
}
