package com.degoo.diguogameshow;

public class MeltenoCloud {
    private static MeltenoCloudListener sListener;

    /**
     * Replaces any earlier listener; null removes it.
     */
    public static void setListener(MeltenoCloudListener listener) {
        sListener = listener;
    }
}
