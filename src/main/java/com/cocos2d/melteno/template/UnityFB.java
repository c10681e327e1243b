package com.cocos2d.melteno.template;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook bridge. No Facebook SDK is in this app, so the events it is given are kept here,
 * where the app or a test can read them back.
 */
public class UnityFB {
    private static UnityFB sInstance;
    /**
     * Only event names are kept and params are dropped. The list grows for the life of the
     * process.
     */
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized UnityFB getInstance() {
        if (sInstance == null) {
            sInstance = new UnityFB();
        }
        return sInstance;
    }

    /**
     * Nothing to set up without the SDK.
     */
    public void onCreate() {
    }

    /**
     * No Facebook activity is ever started, so no result belongs to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Synchronized on the class, like getLoggedEvents, so the list is never read while it is being
     * written.
     */
    public static synchronized void logEvent(String name, Bundle params) {
        sEvents.add(name);
    }

    /**
     * Returns a copy, so callers can iterate while events keep being logged.
     */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(sEvents);
    }
}
