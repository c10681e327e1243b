package com.adjust.sdk.oaid;

import android.content.Context;

/**
 * Stand-in for Adjust's OAID plugin (adjust-android-oaid, not served by Maven Central): it only
 * keeps that the app asked Adjust to read the OAID (isReadOaid).
 */
public class AdjustOaid {
    private static boolean sReadOaid;

    public static void readOaid(Context context) {
        sReadOaid = true;
    }

    public static boolean isReadOaid() {
        return sReadOaid;
    }
}
