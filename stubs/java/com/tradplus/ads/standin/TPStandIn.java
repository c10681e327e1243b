package com.tradplus.ads.standin;

import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the TradPlus SDK's server-side setup (what the real SDK fetches from its dashboard):
 * for each ad unit, the custom adapter class that serves it with that adapter's settings, and the
 * price and A/B bucket of its fills. JSON:
 * <pre>
 * {"custom_as": {"49": "GM"},
 *  "units": {"UNIT_ID": {"adapter": "com.lanvanex.ads.adapter.GMInterstitial",
 *                        "settings": {"appId": "...", "app_name": "...", "placementId": "...",
 *                                     "popconfirm": "0", "full_screen_type": "3"},
 *                        "price": "12.5", "source": "GM", "bucket_id": "b1"}}}
 * </pre>
 * Every key is optional. A unit without "adapter" (or not listed) is served by the stand-in itself
 * with a plain ad; "price" is the eCPM in CNY (default DEFAULT_PRICE); "source" is the network name
 * (default: the adapter's getNetworkName(), or SOURCE_STAND_IN for plain ads); "custom_as" names
 * custom networks by id (RequestUtils.getCustomAs).
 * It is set by setup(json) (a test, or the start: call com.tradplus.ads.standin.TPStandIn setup
 * '{...}'); until then it is read, at each load, from the file that the system property
 * "tradplus.standin.setup" names, else DEFAULT_SETUP under the working directory (no file: every
 * unit is served with plain ads).
 */
public final class TPStandIn {

    private static final String TAG = "TPStandIn";
    public static final String SETUP_PROPERTY = "tradplus.standin.setup";
    public static final String DEFAULT_SETUP = "stubs/tradplus/setup.json";
    public static final String DEFAULT_PRICE = "10.0";
    public static final String SOURCE_STAND_IN = "TradPlus stand-in";

    private static JSONObject sSetup;

    private TPStandIn() {
    }

    /** Sets the setup; null goes back to the setup file. */
    public static synchronized void setup(String json) throws JSONException {
        sSetup = json == null ? null : new JSONObject(json);
    }

    private static synchronized JSONObject root() {
        if (sSetup != null) {
            return sSetup;
        }
        File file = new File(System.getProperty(SETUP_PROPERTY, DEFAULT_SETUP));
        if (file.isFile()) {
            try {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "unreadable setup " + file, e);
            }
        }
        return new JSONObject();
    }

    /** The unit's entry, or an empty one when the setup does not list it. */
    public static JSONObject unit(String unitId) {
        JSONObject units = root().optJSONObject("units");
        JSONObject unit = units == null || unitId == null ? null : units.optJSONObject(unitId);
        return unit != null ? unit : new JSONObject();
    }

    public static String customNetworkName(String customId) {
        JSONObject names = root().optJSONObject("custom_as");
        return names == null || customId == null ? null : names.optString(customId, null);
    }

    /** The unit's adapter settings as the String map a custom adapter reads. */
    public static Map<String, String> settings(JSONObject unit) {
        Map<String, String> settings = new HashMap<>();
        JSONObject json = unit.optJSONObject("settings");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, json.optString(key));
            }
        }
        return settings;
    }

    /** What the SDK tells the app about a fill of this unit. */
    public static TPAdInfo adInfo(String unitId, JSONObject unit, String defaultSource) {
        TPAdInfo info = new TPAdInfo();
        info.tpAdUnitId = unitId;
        info.adSourceId = unitId;
        info.adSourceName = unit.optString("source", defaultSource);
        info.ecpmcny = unit.optString("price", DEFAULT_PRICE);
        info.bucketId = unit.optString("bucket_id", null);
        return info;
    }
}
