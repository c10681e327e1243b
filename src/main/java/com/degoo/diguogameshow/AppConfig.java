/*
 * Serves the game-function settings through typed getters, each of which falls back to its default
 * when there is no config or the key is absent. cacheAppConfig builds one DGAdJson fetcher for the
 * URL in the meta-data, then runs it asynchronously. This class is that fetcher's listener and
 * tells AppConfigListener whether the fetch ended without an error. Each lookup reads the
 * fetcher's JSON when it has one. Otherwise it falls back to a local copy that is read lazily, and
 * then takes the game_function_setting object from whichever config it found.
 */
package com.degoo.diguogameshow;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.DGAdJson;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game-function settings ("game_function_setting" of the app config). Until the remote config
 * whose address is the meta-data "com.melteno.appconfig.url" has been fetched, the last cached copy
 * is used, else the bundled Configs/JSON/appconfig.json.
 */
public class AppConfig implements DGAdJson.Listener {
    public static final String APP_CONFIG_URL = "com.melteno.appconfig.url";
    private static final String kAssetFile = "Configs/JSON/appconfig.json";
    private static final String kGameFunctionSetting = "game_function_setting";

    /**
     * The one listener instance passed to the fetcher; it keeps no state of its own.
     */
    private static final AppConfig sInstance = new AppConfig();
    private static AppConfigListener sListener;
    private static DGAdJson sRemoteConfig;
    /**
     * Stays null while nothing readable is found, so every later lookup tries to read the local
     * copy again.
     */
    private static JSONObject sAssetConfig;

    public static void setListener(AppConfigListener listener) {
        sListener = listener;
    }

    /**
     * Fetches the remote config (cached with its ETag); the listener hears onCacheAppConfig when
     * the fetch ends.
     */
    public static void cacheAppConfig(Context context) {
        // The fetcher is built only on the first call that finds a URL; later calls run async
        // again on the same object.
        if (sRemoteConfig == null) {
            String url = DGAdUtils.getMetaData(context, APP_CONFIG_URL);
            if (TextUtils.isEmpty(url)) {
                // No fetch is made: the listener hears onCacheAppConfig(false) at once, on the
                // caller's thread, and the next call reads the meta-data again.
                sInstance.onJsonResponse(null, "no " + APP_CONFIG_URL);
                return;
            }
            sRemoteConfig = new DGAdJson(context, url, 0, sInstance);
        }
        sRemoteConfig.async(context);
    }

    private static JSONObject getGameFunctionSetting(Context context) {
        JSONObject config = sRemoteConfig != null ? sRemoteConfig.getJsonObject() : null;
        // Remote JSON always takes precedence, and a local copy that was already read is never
        // refreshed while the remote JSON is present.
        if (config == null) {
            // With a null context nothing is read, so the getters return their defaults.
            if (sAssetConfig == null && context != null) {
                sAssetConfig = readAssetConfig(context);
            }
            config = sAssetConfig;
        }
        return config != null ? config.optJSONObject(kGameFunctionSetting) : null;
    }

    private static JSONObject readAssetConfig(Context context) {
        // The copy the last fetch cached (DGAdJson's cache file), else the bundled one.
        String url = DGAdUtils.getMetaData(context, APP_CONFIG_URL);
        // With no URL there is no cache name, so only the bundled asset is tried.
        String cache = TextUtils.isEmpty(url) ? null : DGAdFileHelper.getFilePath(context, DGAdUtils.md5(url));
        String data = cache != null && DGAdFileHelper.isFileExists(cache)
                ? DGAdFileHelper.readFile(cache) : DGAdFileHelper.readAssetFileData(context, kAssetFile);
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        JSONObject setting = getGameFunctionSetting(context);
        // optBoolean also accepts the strings "true" and "false". For example,
        // "local_cb_interstitial":"true" gives true, and a missing key gives false.
        return setting != null ? setting.optBoolean(key, defaultValue) : defaultValue;
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        JSONObject setting = getGameFunctionSetting(context);
        // optDouble also parses numeric strings. For example, "h_banner_show_time":45 gives 45f,
        // while a missing or non-numeric value gives 30f.
        return setting != null ? (float) setting.optDouble(key, defaultValue) : defaultValue;
    }

    /**
     * A value that is a JSON object or array (e.g. "reyun_events") is given as its JSON text.
     */
    public static String getGameFunctionSetting(Context context, String key, String defaultValue) {
        JSONObject setting = getGameFunctionSetting(context);
        Object value = setting != null ? setting.opt(key) : null;
        // A JSON null counts as missing. A number comes back as its text, so 3 gives "3".
        return value != null && value != JSONObject.NULL ? value.toString() : defaultValue;
    }

    public static boolean getGameFunctionSettingBool(String key, boolean defaultValue) {
        // These three use the context kept by DGAdUtils; if that is null and there is no remote
        // JSON, the default is returned.
        return getGameFunctionSetting(DGAdUtils.getContext(), key, defaultValue);
    }

    public static float getGameFunctionSettingFloat(String key, float defaultValue) {
        return getGameFunctionSetting(DGAdUtils.getContext(), key, defaultValue);
    }

    public static String getGameFunctionSettingString(String key, String defaultValue) {
        return getGameFunctionSetting(DGAdUtils.getContext(), key, defaultValue);
    }

    /**
     * The share of installs (0 to 100) that report to ThinkingData.
     */
    public static float getTARate(Context context) {
        // An absent key gives 100.
        return getGameFunctionSetting(context, "ta_rate", 100f);
    }

    public static boolean getIsLocalCBInterstititial() {
        return getGameFunctionSettingBool("local_cb_interstitial", false);
    }

    /**
     * Seconds between banner refreshes.
     */
    public static float getHBannerShowTime() {
        return getGameFunctionSettingFloat("h_banner_show_time", 30f);
    }

    @Override
    public void onJsonResponse(DGAdJson resp, String err) {
        // A null err is reported as success; with no listener set, the outcome is dropped.
        if (sListener != null) {
            sListener.onCacheAppConfig(err == null);
        }
    }

    @Override
    public String getAssetsData(DGAdJson resp, Context context) {
        // Gives the fetcher the bundled file's text when it asks for asset data.
        return DGAdFileHelper.readAssetFileData(context, kAssetFile);
    }

    @Override
    public void onCacheData(DGAdJson resp) {
    }
}
