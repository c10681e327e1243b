/*
 * Process-wide singleton that the rest of the library reaches through static helpers for the
 * context, main-thread posting, background work and exception reporting. onCreate must run first:
 * it stores the AppConfig that getContext, getDeviceInfo and recordException read without a null
 * check. It also counts started activities to tell registered listeners when the app as a whole
 * comes to the foreground or goes to the background. Handler, scheduler and device info are
 * created lazily on first use.
 */
package com.melteno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.scheduler.AsyncTaskExecutor;
import com.melteno.common.scheduler.SingleThreadCachedScheduler;
import com.melteno.common.scheduler.ThreadScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class AppContext {

    private AppConfig appConfig;
    private Handler handler;
    private DeviceInfo deviceInfo;
    private ThreadScheduler scheduler;
    private WeakReference<Activity> activity;

    private ArrayList<AppLifecycleCallbacks> appLifecycleCallbacks = new ArrayList<>();

    /**
     * Number of activities currently between onActivityStarted and onActivityStopped.
     */
    private int nActivity = 0;
    /**
     * Starts true so isAppDidPause reports paused until the first activity starts.
     */
    private boolean isAppDidStop = true;

    /**
     * Holder class, so the JVM builds INSTANCE once and thread-safely on the first getInstance
     * call.
     */
    private static class Instance {
        private final static AppContext INSTANCE = new AppContext();
    }

    public static AppContext getInstance() {
        return Instance.INSTANCE;
    }

    private AppContext() {

    }

    public void onCreate(AppConfig appConfig) {

        this.appConfig = appConfig;

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Logging is only raised to DEBUG here; a false flag leaves the Log level as it was.
        if (this.appConfig.enableLog) {
        	Log.getInstance().setLogLevel(LogLevel.DEBUG, true);
        }

        final Context context = appConfig.context;
        // Lifecycle tracking, and so the resume and pause callbacks, only happen when the stored
        // context is an Application.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStarted(Activity activity) {
                    nActivity++;
                    isAppDidStop = false;
                    // Only the 0 to 1 transition counts as a resume: A starts (1, resume), B
                    // starts before A stops (2), A stops (1), so switching activities fires no
                    // pause.
                    if (1 == nActivity) {
                        Log.d("onAppDidResume");
                        // Works on an array snapshot, so a listener may unregister itself while
                        // the loop runs.
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            int length = callbacks.length;
                            for (int i = 0; i < length; i++) {
                                ((AppLifecycleCallbacks) callbacks[i]).onAppDidResume(context);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    nActivity--;
                    // Pause fires only when the last started activity stops, taking the count back
                    // to 0.
                    if (nActivity == 0) {
                        isAppDidStop = true;
                        Log.d("onAppDidPause");
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            int length = callbacks.length;
                            for (int i = 0; i < length; i++) {
                                ((AppLifecycleCallbacks) callbacks[i]).onAppDidPause(context);
                            }
                        }
                    }
                }
            });
        }
        
        try {
			// Passes the context to the native class by reflection; if that class or method cannot
			// be reached, the error is only logged and startup continues.
			Reflection.invokeStaticMethod("com.melteno.common.ndk.NativeLib", "setContext", new Class[] {Context.class}, appConfig.context);
        } catch (Exception e) {
        	Log.e(e.getMessage());
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Synchronized so that concurrent first calls share one scheduler instead of each making their
     * own.
     */
    public synchronized ThreadScheduler getScheduler() {

        if (scheduler == null) {
            scheduler = new SingleThreadCachedScheduler("AppContext");
        }

        return scheduler;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public DeviceInfo getDeviceInfo() {

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(appConfig.context);
        }

        return deviceInfo;
    }

    // ------- save activity for management --------
    public Activity getActivity() {

        if (activity != null) {
            return activity.get();
        }

        return null;
    }

    public void setActivity(Activity activity) {
        // Weak reference, so a finished Activity can still be garbage collected; getActivity then
        // returns null.
        this.activity = new WeakReference<>(activity);
    }

    // ------- save activity end -------------------

    public boolean isAppDidPause() {
        return isAppDidStop;
    }

    public interface AppLifecycleCallbacks {

        void onAppDidResume(Context context);

        void onAppDidPause(Context context);
    }

    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            synchronized (appLifecycleCallbacks) {
                appLifecycleCallbacks.add(lifecycleCallbacks);
            }
        }
    }

    public void unregisterAppLifecycleCallbacks(AppLifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            synchronized (appLifecycleCallbacks) {
                appLifecycleCallbacks.remove(lifecycleCallbacks);
            }
        }
    }

    /**
     * Returns null rather than an empty array when nothing is registered, which is why both
     * callers check for null.
     */
    private Object[] collectAppLifecycleCallbacks() {
        synchronized (appLifecycleCallbacks) {
            if (appLifecycleCallbacks.size() > 0) {
                return appLifecycleCallbacks.toArray();
            }
        }
        return null;
    }

    public static Context getContext() {
    	return getInstance().appConfig.getContext();
    }

    public static void run(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise posts to the main-thread handler,
        // so the runnable runs later.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            runnable.run();
        } else {
            getInstance().getHandler().post(runnable);
        }
    }

    public static void async(Runnable runnable) {
        // The opposite of run: inline when off the main thread, otherwise handed to
        // AsyncTaskExecutor so the main thread is not blocked.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            new AsyncTaskExecutor<Runnable, Void>() {

                @Override
                protected Void doInBackground(Runnable... runnables) {
                    runnables[0].run();
                    return null;
                }
            }.execute(runnable);
        }
    }

    public static void submit(Runnable runnable) {
        getInstance().getScheduler().submit(runnable);
    }

    /**
     * Delay in milliseconds, handed on to the shared scheduler's schedule.
     */
    public static void submit(Runnable runnable, long millis) {
        getInstance().getScheduler().schedule(runnable, millis);
    }

    public static void recordException(String msg) {
        recordException(new Throwable(msg));
    }

    /**
     * In debug builds the exception is also logged and printed; it is always forwarded to the
     * configured handler when one is set.
     */
    public static void recordException(Throwable e) {

        if (getInstance().appConfig.isDebug) {
            Log.e("recordException:%s", e.getMessage());
            e.printStackTrace();
        }

        ExceptionHandler exceptionHandler = getInstance().appConfig.getExceptionHandler();
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
    }
    
    public static void setExceptionCustomKey(String key, String value) {
    	ExceptionHandler exceptionHandler = getInstance().appConfig.getExceptionHandler();
        if (exceptionHandler != null) {
            exceptionHandler.setExceptionCustomKey(key,value);
        }
    }
}
