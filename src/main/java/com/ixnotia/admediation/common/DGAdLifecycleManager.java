/*
 * Keeps one process-wide list of lifecycle listeners and hands each activity event to them in the
 * order they were added. Each event method takes a snapshot of the list first. There is no remove
 * method, and the list holds no lock, so registration and dispatch must happen on one thread.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Hands the host activity's lifecycle, as DGAdMediationManager forwards it, to the placements'
 * listeners.
 */
public class DGAdLifecycleManager {
    private static final DGAdLifecycleManager sInstance = new DGAdLifecycleManager();

    private final ArrayList<DGAdLifecycleListenerDef> mListeners = new ArrayList<>();

    public static DGAdLifecycleManager getInstance() {
        return sInstance;
    }

    public void addListener(DGAdLifecycleListenerDef listener) {
        // There is no duplicate check: a listener added twice gets every event twice.
        mListeners.add(listener);
    }

    // A copy, so a listener may add another while the event is handed out.
    private ArrayList<DGAdLifecycleListenerDef> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onCreate(activity);
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onStart(activity);
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onStop(activity);
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onDestroy(activity);
    }

    /**
     * @return true when a listener handled the back press
     */
    public boolean onBackPressed(Activity activity) {
        // The first listener that returns true ends the loop, so later listeners never see that
        // back press. The order of addListener calls therefore decides priority.
        for (DGAdLifecycleListenerDef l : listeners()) {
            if (l.onBackPressed(activity)) {
                return true;
            }
        }
        return false;
    }
}
