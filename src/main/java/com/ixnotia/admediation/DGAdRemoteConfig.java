package com.ixnotia.admediation;

import android.text.TextUtils;

/**
 * Remote settings for the ad layer. The host app answers the lookups through its Listener (the
 * game screen backs it with its app config); with no listener every lookup gives its default.
 */
public class DGAdRemoteConfig {

    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);
        int getIntForKey(String key, int defaultValue);
        double getDoubleForKey(String key, double defaultValue);
        String getStringForKey(String key, String defaultValue);
    }

    private static DGAdRemoteConfig sInstance = null;
    private Listener mListener = null;

    /**
     * Created lazily under the class lock, so all callers share one instance and one listener.
     */
    public static synchronized DGAdRemoteConfig getInstance() {
        if (null == sInstance) {
            sInstance = new DGAdRemoteConfig();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The remote value is a list of numbers, "10,20,30" or "[10,20,30]". A missing, empty or
     * unreadable value gives defaultValue.
     */
    public float[] getFloatArrayForKey(String key, float[] defaultValue) {
        // Asks the listener with null as the default, so that an absent key falls through to
        // defaultValue.
        String value = null != mListener ? mListener.getStringForKey(key, null) : null;
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Brackets are removed wherever they appear, and each item is trimmed. For example, "[10,
        // 20.5]" gives {10, 20.5}. A trailing comma is dropped by split, so "10,20," gives {10,
        // 20}.
        String[] items = value.replace("[", "").replace("]", "").split(",");
        float[] values = new float[items.length];
        try {
            for (int i = 0; i < items.length; i++) {
                values[i] = Float.parseFloat(items[i].trim());
            }
        } catch (NumberFormatException e) {
            // One bad item discards the whole list. "10,x,30" gives defaultValue, and so does an
            // empty middle item, as in "10,,30".
            return defaultValue;
        }
        return values;
    }
}
