package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ReYun tracking SDK (com.reyun.tracking.sdk). It sends nothing: it keeps each
 * call it is given as {"call", ...arguments}, where the app or a test can read it back
 * (getRecords). Its device id is made on the first start and kept for the install; before the
 * start it is "unknown", as the app expects.
 */
public class Tracking {
    private static String sDeviceId;
    private static boolean sDebug;
    private static final List<JSONObject> sRecords = new ArrayList<>();

    public static synchronized void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        SharedPreferences prefs = application.getSharedPreferences("reyun_standin", Context.MODE_PRIVATE);
        sDeviceId = prefs.getString("device_id", null);
        if (sDeviceId == null) {
            // The id is a random UUID with its dashes removed, so 32 hex characters.
            sDeviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", sDeviceId).apply();
        }
        record("init", "appKey", parameters.appKey, "channelId", parameters.channelId);
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static synchronized String getDeviceId() {
        return sDeviceId != null ? sDeviceId : "unknown";
    }

    public static void setAdShow(String platform, String adId, String result) {
        record("setAdShow", "platform", platform, "adId", adId, "result", result);
    }

    public static void setAdClick(String platform, String adId) {
        record("setAdClick", "platform", platform, "adId", adId);
    }

    public static void setEvent(String eventName, Map<String, Object> extra) {
        record("setEvent", "event", eventName, "extra", extra != null ? new JSONObject(extra) : null);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        record("setPayment", "transactionId", transactionId, "paymentType", paymentType,
                "currencyType", currencyType, "amount", (double) amount);
    }

    public static void setAppDuration(long duration) {
        record("setAppDuration", "duration", duration);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness", "accountId", accountId);
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    public static synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(sRecords);
    }

    /**
     * Arguments pair up as key then value; an odd last key is dropped, and a null value leaves its
     * key out, since org.json's put removes a key on null. So setEvent with null extra records no
     * "extra".
     */
    private static synchronized void record(String call, Object... keyValues) {
        JSONObject record = new JSONObject();
        try {
            record.put("call", call);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                record.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        sRecords.add(record);
    }
}
