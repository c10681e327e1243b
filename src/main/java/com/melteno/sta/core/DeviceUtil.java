/*
 * Reads device identifiers for the analytics code: two synchronous lookups in the secure settings
 * table, and an asynchronous lookup of the Google Play advertising id. The Play id is reached
 * through reflection, so it resolves only when AdvertisingIdClient is on the classpath.
 * readGoogleAdId hands the work to AppContext.async and delivers the result through
 * AppContext.run, with null on failure.
 */
package com.melteno.sta.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.melteno.common.AppContext;
import com.melteno.common.Reflection;

public class DeviceUtil {

    /**
     * Returns null for a null resolver, for an absent setting, or when the lookup throws; callers
     * treat null and empty alike.
     */
    public static String getFireAdvertisingId(ContentResolver resolver) {
        if (resolver == null) return null;
        String ret = null;
        try {
            ret = Settings.Secure.getString(resolver, "advertising_id");
        } catch (Exception ignored) {

        }
        return ret;
    }

    public static String getAndroidId(ContentResolver resolver) {
        if (resolver == null) return null;
        String ret = null;
        try {
            ret = Settings.Secure.getString(resolver, "android_id");
        } catch (Exception ignored) {

        }
        return ret;
    }

    /**
     * 异步读取 Google 广告id，读取失败时回调 null
     * @param context 上下文
     * @param onDeviceIdRead 读取结果回调
     */
    public static void readGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdRead) {
        AppContext.async(new Runnable() {
            @Override
            public void run() {
                // The success path and the catch path each call the callback once, the catch path
                // with null.
                try {
                    Object info = getAdvertisingInfoObject(context);
                    final String playAdId = getPlayAdId(info);
                    AppContext.run(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceIdRead.onGoogleAdIdRead(playAdId);
                        }
                    });
                } catch (Exception e) {
                    AppContext.run(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceIdRead.onGoogleAdIdRead(null);
                        }
                    });
                }
            }
        });
    }

    private static Object getAdvertisingInfoObject(Context context) throws Exception {
        String className = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        String methodName = "getAdvertisingIdInfo";
        // Calls the static AdvertisingIdClient.getAdvertisingIdInfo(Context); it throws when the
        // class is missing, which readGoogleAdId turns into a null result.
        return Reflection.invokeStaticMethod(className, methodName, new Class[]{Context.class}, context);
    }

    private static String getPlayAdId(Object info) {
        String ret = null;
        try {
            String methodName = "getId";
            // Passes null as the parameter types for the no-argument getId; any Throwable yields
            // null instead of propagating.
            ret = (String)Reflection.invokeInstanceMethod(info, methodName, null);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * Callback for readGoogleAdId; it receives null when the id could not be read.
     */
    public interface OnDeviceIdsRead {
        void onGoogleAdIdRead(String playAdId);
    }

}
