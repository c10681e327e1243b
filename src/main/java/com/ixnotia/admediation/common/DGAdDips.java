/*
 * Converts between density-independent units and pixels with the display metrics' density factor.
 */
package com.ixnotia.admediation.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dips and pixels, and the screen size in dips.
 */
public class DGAdDips {
    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * context.getResources().getDisplayMetrics().density;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Adds 0.5 before truncating so positive values round to the nearest pixel: 10 dips at
        // density 2.625 is 26.25, then 26.75, then 26.
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates rather than rounds: 1080 px at density 2.625 is 411.43 dips, returned as 411.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int screenHeightAsIntDips(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }
}
