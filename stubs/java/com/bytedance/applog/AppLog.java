package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog). It sends nothing: it keeps the
 * events it is given, each as {"event","params"}, where the app or a test can read them back.
 */
public class AppLog {
    private static InitConfig sConfig;
    private static IOaidObserver sOaidObserver;
    private static boolean sEncryptAndCompress;
    private static final List<JSONObject> sEvents = new ArrayList<>();

    public static void init(Context context, InitConfig config) {
        sConfig = config;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        sOaidObserver = observer;
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params != null ? params : new JSONObject());
        } catch (JSONException ignored) {
        }
        sEvents.add(record);
    }

    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(sEvents);
    }
}
