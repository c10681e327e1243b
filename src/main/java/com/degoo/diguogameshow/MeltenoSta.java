/*
 * Keeps one static listener; each setListener call replaces it, null included.
 */
package com.degoo.diguogameshow;

public class MeltenoSta {
    private static MeltenoStaListener sListener;

    public static void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }
}
