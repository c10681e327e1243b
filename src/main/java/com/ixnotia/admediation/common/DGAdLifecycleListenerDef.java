package com.ixnotia.admediation.common;

import android.app.Activity;

/**
 * A listener of the host activity's lifecycle (see DGAdLifecycleManager) that ignores every
 * event; subclasses override the ones they need.
 */
public class DGAdLifecycleListenerDef {
    public void onCreate(Activity activity) {}

    public void onStart(Activity activity) {}

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onDestroy(Activity activity) {}

    /**
     * @return true when the back press was handled
     */
    public boolean onBackPressed(Activity activity) {
        // Returning true stops DGAdLifecycleManager from asking the listeners after this one.
        return false;
    }
}
