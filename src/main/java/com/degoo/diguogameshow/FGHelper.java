package com.degoo.diguogameshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device ids and small helpers for the game: the advertising id (the OAID the application hands
 * over), an install UUID, the IMEI where the system still gives it, and the SSAID.
 */
public class FGHelper {
    private static final String kPrefs = "FGHelper";
    private static final String kUUID = "uuid";

    private static Context sContext;
    private static String sIDFA;
    private static FGHelperDelegate sDelegate;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        // The application context is kept so that no activity is held past its life. A null
        // context throws here.
        sContext = context.getApplicationContext();
    }

    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setIDFA(String idfa) {
        sIDFA = idfa;
    }

    public static String getIDFA() {
        return sIDFA;
    }

    /**
     * A random id made on first use and kept for the install.
     */
    public static String getUUID() {
        // Before setContext there is no storage, so "" is returned and nothing is saved.
        if (sContext == null) {
            return "";
        }
        SharedPreferences prefs = sContext.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        String uuid = prefs.getString(kUUID, null);
        // Made once and stored with apply(), so later calls return the same id until the app's
        // data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(kUUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The IMEI, or "" where the system refuses it (no READ_PHONE_STATE, or Android 10 and later).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without permission, or on Android 10 and later, getDeviceId throws
            // SecurityException. The catch turns that into "".
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getSSAID(Context context) {
        String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes "", so callers never see null.
        return ssaid != null ? ssaid : "";
    }

    /**
     * No Google services in this app: the advertising id is the OAID set by setIDFA, handed to the
     * callback on the UI thread (null when there is none yet).
     */
    public static void getGoogleAdId(Activity activity, final FGOnDeviceIdsRead onDeviceIdsRead) {
        // The callback is always posted, even from the main thread, so it never runs inside this
        // call.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(sIDFA);
            }
        });
    }

    /**
     * Needs setContext first. An unknown package gives false.
     */
    public static boolean getAppIsInstalled(String pkg) {
        try {
            sContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        sHandler.post(runnable);
    }
}
