package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData SDK (cn.thinkingdata.android). It sends nothing: it keeps the
 * events (with the super properties of the moment), the user properties, the super properties and
 * the ids it is given, where the app or a test can read them back (getEvents, getUserProperties).
 */
public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_END,
        APP_CRASH
    }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType eventType, JSONObject properties);
    }

    private static ThinkingAnalyticsSDK sInstance;
    private static boolean sTrackLog;
    private static String sNtpServer;

    private final String mDeviceId;
    private String mDistinctId;
    private String mAccountId;
    private final JSONObject mSuperProperties = new JSONObject();
    private JSONObject mUserProperties = new JSONObject();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private final List<AutoTrackEventType> mAutoTrackTypes = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        SharedPreferences prefs = config.context.getSharedPreferences("thinkingdata_standin", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        mDeviceId = deviceId;
        mDistinctId = deviceId;
    }

    /**
     * Keeps one instance whatever config comes later, while the real SDK keeps one per app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (sInstance == null) {
            sInstance = new ThinkingAnalyticsSDK(config);
        }
        return sInstance;
    }

    /** The instance the app made (null before), to read back what it was given. */
    public static synchronized ThinkingAnalyticsSDK getInstance() {
        return sInstance;
    }

    /**
     * Only stores the flag, which nothing here reads; the real SDK then logs the data it tracks.
     */
    public static void enableTrackLog(boolean enable) {
        sTrackLog = enable;
    }

    /**
     * Keeps just the first server and calibrates nothing, unlike the real SDK.
     */
    public static void calibrateTimeWithNtp(String... ntpServer) {
        sNtpServer = ntpServer.length > 0 ? ntpServer[0] : null;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public synchronized JSONObject getSuperProperties() {
        return copy(mSuperProperties);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = copy(mSuperProperties).keys();
        while (keys.hasNext()) {
            mSuperProperties.remove(keys.next());
        }
    }

    public synchronized void unsetSuperProperty(String key) {
        mSuperProperties.remove(key);
    }

    /**
     * Returns an empty object, while the real SDK fills it with device and app properties.
     */
    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties();
    }

    /**
     * The listener is ignored and nothing is auto-tracked; the types are only kept.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types, AutoTrackEventListener listener) {
        mAutoTrackTypes.addAll(types);
    }

    public synchronized void login(String accountId) {
        mAccountId = accountId;
    }

    public synchronized void logout() {
        mAccountId = null;
    }

    /**
     * Only clears the kept user properties; the real SDK sends a delete for the user.
     */
    public synchronized void user_delete() {
        mUserProperties = new JSONObject();
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        record("track", eventName, properties, null);
    }

    public synchronized void track(ThinkingAnalyticsEvent event) {
        record(event.getType(), event.eventName, event.properties, event.eventId);
    }

    public synchronized void user_set(JSONObject properties) {
        merge(mUserProperties, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!mUserProperties.has(key)) {
                put(mUserProperties, key, properties.opt(key));
            }
        }
    }

    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(mUserProperties, key, mUserProperties.optDouble(key, 0) + properties.optDouble(key, 0));
        }
    }

    public synchronized void user_append(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray list = mUserProperties.optJSONArray(key);
            if (list == null) {
                list = new JSONArray();
            }
            JSONArray values = properties.optJSONArray(key);
            for (int i = 0; values != null && i < values.length(); i++) {
                list.put(values.opt(i));
            }
            put(mUserProperties, key, list);
        }
    }

    public synchronized void user_unset(String... keys) {
        for (String key : keys) {
            mUserProperties.remove(key);
        }
    }

    /** The events kept so far, each as {"type","event","event_id","account_id","properties"}. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(mEvents);
    }

    public synchronized JSONObject getUserProperties() {
        return copy(mUserProperties);
    }

    private void record(String type, String eventName, JSONObject properties, String eventId) {
        JSONObject all = copy(mSuperProperties);
        if (properties != null) {
            merge(all, properties);
        }
        JSONObject event = new JSONObject();
        put(event, "type", type);
        put(event, "event", eventName);
        put(event, "event_id", eventId);
        put(event, "account_id", mAccountId);
        put(event, "properties", all);
        mEvents.add(event);
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
