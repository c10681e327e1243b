package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared state and helpers of the ad mediation: the context and current activity, the UI thread,
 * its preferences, the manifest's meta-data and the app's identity.
 */
public class DGAdUtils {
    private static final String PREFS_NAME = "DGAdMediation";
    private static final String KEY_GDPR_CONSENT = "gdpr_consent";

    private static Context sContext;
    /**
     * Weak, so this class does not keep a finished activity alive.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static Application sFollowedApp;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * All posts go through this handler; setHandler may replace it, and passing null restores the
     * main thread.
     */
    private static Handler sHandler = sMainHandler;
    private static String sCountryCode;
    private static View sContentView;

    /**
     * An Activity is kept as it is, and is the current activity from then on. An Application
     * makes DGAdUtils follow the activities' lifecycle, so getActivity() gives the activity in
     * front even before any code hands one over.
     */
    public static void setContext(Context context) {
        // Stored as given, so an Activity passed here is held strongly.
        sContext = context;
        if (context instanceof Activity) {
            sActivity = new WeakReference<>((Activity) context);
        } else if (context instanceof Application && context != sFollowedApp) {
            sFollowedApp = (Application) context;
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // A new activity becomes current when it is created, before it is resumed.
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {
                    // An activity that is resumed again, for example on return from another one,
                    // becomes current again.
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the current activity's destruction clears it; destroying an older
                    // activity leaves the current one in place.
                    if (sActivity.get() == activity) {
                        sActivity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The current activity, or null when there is none.
     */
    public static Activity getActivity() {
        return sActivity.get();
    }

    public static void setHandler(Handler handler) {
        sHandler = handler != null ? handler : sMainHandler;
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posted, never run inline, even when the caller is already on the handler's
        // thread.
        sHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void cancelRunnable(Runnable runnable) {
        // Posted before or after setHandler: removed from both.
        sHandler.removeCallbacks(runnable);
        sMainHandler.removeCallbacks(runnable);
    }

    public static SharedPreferences getSharedPreferences() {
        // Needs setContext first, because sContext is read without a null check.
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setGDPRConsent(int consent) {
        // apply() writes to disk in the background; the new value reads back at once from the same
        // preferences.
        getSharedPreferences().edit().putInt(KEY_GDPR_CONSENT, consent).apply();
    }

    /**
     * The view the ads are laid over (set by DGAdMediationManager.setContentView).
     */
    public static void setContentView(View contentView) {
        sContentView = contentView;
    }

    /**
     * The layout banners and native ads are added to: the content view when it is a
     * RelativeLayout, else null.
     */
    public static RelativeLayout getAdParentLayout() {
        // Any other view type, or no view set, gives null.
        return sContentView instanceof RelativeLayout ? (RelativeLayout) sContentView : null;
    }

    /**
     * Adds the child to the parent, taking it off any parent it had first.
     */
    public static void addView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        // A view can have only one parent; addView throws if the child still has one.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child);
    }

    public static void toast(final String format, final Object... args) {
        // The text is formatted on the calling thread; only the Toast is posted. Without
        // arguments, a '%' in the text is harmless.
        final String text = (args == null || args.length == 0) ? format : String.format(format, args);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * null when the package has no meta-data at all.
     */
    private static Bundle getMetaDataBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The application's meta-data value under key as text, or null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        // Numbers and booleans come back as text, for example 5 gives "5".
        Object value = metaData != null ? metaData.get(key) : null;
        return value != null ? value.toString() : null;
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        return getMetaDataBoolean(context, key, false);
    }

    /**
     * A boolean meta-data value; "true"/"false" text is read too.
     */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        Bundle metaData = getMetaDataBundle(context);
        Object value = metaData != null ? metaData.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Text other than "true" (in any case) gives false, not defaultValue.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * A whole-number meta-data value (a number, or digits given as text), or defaultValue when it
     * is missing or not a number.
     */
    public static long getMetaDataLong(Context context, String key, long defaultValue) {
        Bundle metaData = getMetaDataBundle(context);
        Object value = metaData != null ? metaData.get(key) : null;
        if (value instanceof Number) {
            // A float value is cut toward zero, so 2.9 gives 2.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are allowed, so " 30 " gives 30. A value outside the long
                // range gives defaultValue.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * null before setContext.
     */
    public static String getPackageName() {
        return sContext != null ? sContext.getPackageName() : null;
    }

    /**
     * The country given by setCountryCode (from the IP lookup), else the locale's.
     */
    public static String getCountryCode() {
        // An empty code counts as unset.
        if (sCountryCode != null && !sCountryCode.isEmpty()) {
            return sCountryCode;
        }
        // May be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static void setCountryCode(String countryCode) {
        sCountryCode = countryCode;
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        try {
            String name = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            // versionName may be absent from the manifest; "" stands in for it.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is after "1.9"; a missing part
     * counts as 0): negative, zero or positive as a is before, equal to or after b.
     */
    public static int compareAppVersion(String a, String b) {
        // split drops trailing empty parts, so "1.2." compares like "1.2".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // "1.10" vs "1.9" gives 1 because 10 > 9; "2.0" vs "2" gives 0 because the missing
            // part counts as 0.
            int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String s) {
        try {
            // A part that is not a plain number, such as "3b", or one too big for an int, counts
            // as 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lower-case hex md5 of the text's UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The object as a HashMap; nested objects become maps and arrays lists.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are unique in a JSONObject, so no entry is overwritten.
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a real null; numbers, strings and booleans are kept as they are.
        return value == JSONObject.NULL ? null : value;
    }
}
