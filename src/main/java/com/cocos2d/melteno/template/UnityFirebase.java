package com.cocos2d.melteno.template;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Firebase bridge. No Firebase SDK is in this app, so the events and Crashlytics keys it is
 * given are kept here, where the app or a test can read them back.
 */
public class UnityFirebase {
    private static final List<String> sEvents = new ArrayList<>();
    /**
     * A key set again keeps only its latest value.
     */
    private static final Map<String, String> sCrashlyticsKeys = new HashMap<>();

    /**
     * Only the name is kept and params are dropped.
     */
    public static synchronized void logEvent(String name, Bundle params) {
        sEvents.add(name);
    }

    public static synchronized void setCrashlyticsCustomKeys(Map<String, String> keys) {
        sCrashlyticsKeys.putAll(keys);
    }

    public static synchronized void setCrashlyticsCustomKey(String key, String value) {
        sCrashlyticsKeys.put(key, value);
    }

    public static synchronized List<String> getLoggedEvents() {
        // Both getters return copies, so callers can iterate while logging goes on.
        return new ArrayList<>(sEvents);
    }

    public static synchronized Map<String, String> getCrashlyticsCustomKeys() {
        return new HashMap<>(sCrashlyticsKeys);
    }
}
