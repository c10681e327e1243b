/*
 * Fetches the update config once start is called and keeps the last JSON object received in a
 * static field that the getters read. start reads the URL from the manifest and gives JsonConfig a
 * listener whose onJsonResponse stores the object and reports to the RemoteConfigListener. Getters
 * called before that, or after a fetch that brought no object, see the empty default and give
 * false or "". needUpdate compares the stored latest_version with the installed versionName.
 */
package com.degoo.diguogameshow;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.melteno.network.JsonConfig;

import org.json.JSONObject;

/**
 * The in-app update config: a JSON object ({@code latest_version}, {@code latest_url},
 * {@code show}, {@code mandatory}) fetched from the address in the manifest meta-data
 * {@value #META_URL}, cached with its ETag, and compared with the app's own version.
 */
public class RemoteConfig {

    static final String META_URL = "com.melteno.remoteconfig.url";

    private static RemoteConfigListener sListener;
    private static JsonConfig sConfig;
    /**
     * Starts empty so every getter works before any response: optBoolean gives false and optString
     * gives "".
     */
    private static JSONObject sData = new JSONObject();

    // JsonConfig holds its listener weakly, so this one is kept here.
    private static final JsonConfig.Listener sConfigListener = new JsonConfig.Listener() {
        @Override
        public String getAssetsData(JsonConfig conf, Context ctx) {
            return null;
        }

        @Override
        public void onCacheData(JsonConfig conf) {
        }

        @Override
        public void onJsonResponse(JsonConfig conf, String error) {
            // A response without an object keeps the earlier data, while onStart still reports
            // whether error was null.
            if (conf.getJsonObject() != null) {
                sData = conf.getJsonObject();
            }
            if (sListener != null) {
                sListener.onStart(error == null);
            }
        }
    };

    public static void setListener(RemoteConfigListener listener) {
        sListener = listener;
    }

    public static void start() {
        String url = Util.getMetaData(META_URL);
        // Without the meta-data entry no request is made and failure is reported at once.
        if (url == null) {
            if (sListener != null) {
                sListener.onStart(false);
            }
            return;
        }
        sConfig = new JsonConfig(AppContext.getContext(), url, 0, sConfigListener);
        sConfig.async(AppContext.getContext());
    }

    public static boolean isShow() {
        return sData.optBoolean("show");
    }

    public static boolean isMandatory() {
        return sData.optBoolean("mandatory");
    }

    public static String getLastestUrl() {
        return sData.optString("latest_url");
    }

    public static String getLastestVersion() {
        return sData.optString("latest_version");
    }

    /** True when the config's latest version is above the app's versionName, part by part. */
    public static boolean needUpdate() {
        String current;
        try {
            Context context = AppContext.getContext();
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String[] latest = getLastestVersion().split("\\.");
        String[] installed = current.split("\\.");
        // Runs to the longer version, with missing parts taken as 0. "1.10" against "1.9.3" stops
        // at 10 > 9 and gives true; "1.2" against "1.2.0" gives false.
        for (int i = 0; i < Math.max(latest.length, installed.length); i++) {
            int latestPart = versionPart(latest, i);
            int installedPart = versionPart(installed, i);
            if (latestPart != installedPart) {
                return latestPart > installedPart;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps the leading digits only: "3-beta" gives 3, and "beta" or "" give 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
