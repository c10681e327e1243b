package com.ixnotia.admediation.placement;

import android.text.TextUtils;

/**
 * Reads the eCPM strings that GroMore reports (in fen).
 */
public class TTNumberUtil {

    /**
     * A missing or non-numeric value gives 0.
     */
    public static double getValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Spaces around the number are allowed: " 12.5 " gives 12.5.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
