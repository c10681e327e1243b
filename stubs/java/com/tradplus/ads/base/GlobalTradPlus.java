package com.tradplus.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the TradPlus SDK's GlobalTradPlus: the SDK-wide state custom adapters read. It
 * follows the app's resumed activity once TradPlusSdk.initSdk has run (and takes the activity an ad
 * object is built with), so adapters get the screen to show on.
 */
public class GlobalTradPlus {

    private static final GlobalTradPlus INSTANCE = new GlobalTradPlus();

    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private boolean mTracking;

    public static GlobalTradPlus getInstance() {
        return INSTANCE;
    }

    /** The app never passes a privacy consent to TradPlus, so the SDK holds none. */
    public boolean isPrivacyUserAgree() {
        return false;
    }

    public Activity getActivity() {
        Activity activity = mActivity.get();
        return activity == null || activity.isDestroyed() ? null : activity;
    }

    public void setActivity(Context context) {
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }
    }

    public synchronized void trackActivities(Context context) {
        setActivity(context);
        if (mTracking || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        mTracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mActivity = new WeakReference<>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
