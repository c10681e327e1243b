/*
 * Sends Adjust events as the ad revenue passed in crosses configured thresholds, sending each
 * threshold at most once. init loads the threshold lists from UserPrefs into the static eventData
 * map, seeding defaults on the first run. checkEvent compares the revenue and count against those
 * lists, sends matching events through sendEvent and marks each sent entry -1. updateAdRevenueList
 * then writes the marked lists back, so thresholds already sent stay marked after a restart. init
 * must run before checkEvent, because eventData starts empty.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAdRevenue {
    private static BuyAdRevenue instance;
    /**
     * Order matters here: index 0 and index 2 are the revenue-only events, and index 1 is the
     * revenue-plus-count event.
     */
    private static final String[] events = {"xjr", "xjf", "ajr"};
    /**
     * Maps each event name to its threshold list, where a -1 entry marks a threshold already sent.
     * The field is static, so every instance shares it.
     */
    private static Map<String, ArrayList<Double>> eventData;
    /**
     * Set when any threshold is marked as sent, and tells updateAdRevenueList that there is
     * something to save.
     */
    private static boolean hasUpdate = false;
    private static final String kRealRevenuesList = "real_revenues_list";//本地存储数据
    private static final String realRevenuesData = "{" +
            "    \"xjr\":[0.2,0.3,0.4,0.5]," +//无本地数据时使用默认值；xjf 数组长度必须为偶数
            "    \"xjf\":[0.2,10,0.3,10,0.4,10]," +
            "    \"ajr\":[1,1.5,2,2.5]" +
            "}";

    /**
     * The instance is created on the first call, with no locking.
     */
    public static BuyAdRevenue getInstance() {
        if (instance == null) {
            instance = new BuyAdRevenue();
        }
        return instance;
    }

    private BuyAdRevenue() {
        if (eventData == null) {
            eventData = new HashMap<>();
        }
    }

    public void init() {
        // On the first run the default JSON is stored, so later updateAdRevenueList calls have an
        // object to merge into.
        String raw = UserPrefs.getStringForKey(kRealRevenuesList, "");
        if (TextUtils.isEmpty(raw)) {
            raw = realRevenuesData;
            UserPrefs.setStringForKey(kRealRevenuesList, realRevenuesData);
        }

        deserialize(raw);
    }

    /**
     * Replaces eventData with the arrays for the three known events found in raw. Other keys are
     * ignored, and an event with no array gets no entry. Unparseable JSON is logged and leaves
     * eventData as it was.
     */
    public void deserialize(String raw) {
        if (TextUtils.isEmpty(raw)) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null && eventData != null) {
            eventData.clear();
            for (String event : events) {
                if (jsonObject.optJSONArray(event) == null) continue;
                eventData.put(event, jsonArrToDoubleArr(jsonObject.optJSONArray(event)));
            }
        }
    }

    /**
     * Walks every loaded event: xjr and ajr depend on revenue alone, while xjf also needs fsCount,
     * which is widened to double.
     */
    public void checkEvent(double adRevenue, int fsCount) {
        if (eventData == null) return;
        for (Map.Entry<String, ArrayList<Double>> entry : eventData.entrySet()) {
            if (TextUtils.equals(events[0], entry.getKey())
                    || TextUtils.equals(events[2], entry.getKey())) {
                sendJrEvent(entry.getKey(), entry.getValue(), adRevenue);
            }
            if (TextUtils.equals(events[1], entry.getKey())) {
                sendJfEvent(entry.getKey(), entry.getValue(), adRevenue, fsCount);
            }
        }
    }

    private void sendJrEvent(String eventName, ArrayList<Double> eventPrice, double adRevenue) {
        if (TextUtils.equals(events[0], eventName) && !StaDefine.isEventXOn())
            return;
        if (TextUtils.equals(events[2], eventName) && !StaDefine.isEventAOn())
            return;
        // With ajr at [1,1.5,2,2.5] and adRevenue 1.6, the first two thresholds pass and send
        // ajr1000 and ajr1500, each name being the threshold times 1000, truncated. An entry is
        // marked -1 only when the send succeeds, so an event with no token is tried again on every
        // call.
        for (int i = 0; i < eventPrice.size(); i++) {
            if (eventPrice.get(i) == -1) continue;//该子事件已经触发，不再重复触发
            if (adRevenue >= eventPrice.get(i)) {
                String eventLibraryName = String.format(Locale.US, "%s%d", eventName, (int) (eventPrice.get(i) * 1000));
                if (sendEvent(eventLibraryName)) {
                    eventPrice.set(i, -1.0);
                    hasUpdate = true;
                }
            }
        }
    }

    /**
     * For example, the pair (0.2, 10) with adRevenue 0.25 and fsCount 12 sends xjf200_10 and sets
     * both halves of the pair to -1.
     */
    private void sendJfEvent(String eventName, ArrayList<Double> eventPrice, double adRevenue, double fsCount) {
        if (TextUtils.equals(events[1], eventName) && !StaDefine.isEventXOn())
            return;

        // Pairs of (ad revenue, interstitial count); an odd-length array makes get(i + 1) throw
        // IndexOutOfBounds.
        for (int i = 0; i < eventPrice.size(); i += 2) {
            // If either half of a pair is -1, the pair is skipped as already sent.
            if (eventPrice.get(i) == -1 || eventPrice.get(i + 1) == -1) continue;
            if (adRevenue >= eventPrice.get(i)) {
                if (fsCount >= eventPrice.get(i + 1)) {
                    int ad = (int) (eventPrice.get(i) * 1000);
                    int buy = (int) eventPrice.get(i + 1).doubleValue();
                    String eventLibraryName = String.format(Locale.US, "%s%d_%d", eventName, ad, buy);
                    if (sendEvent(eventLibraryName)) {
                        eventPrice.set(i, -1.0);
                        eventPrice.set(i + 1, -1.0);
                        hasUpdate = true;
                    }
                }
            }
        }
    }

    private boolean sendEvent(String event) {
        // The event token comes from the manifest metadata key "com.melteno.adjust.event." plus the
        // event name; an empty value counts as failure.
        String adjustToken = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + event);
        // On success the code tracks the Adjust event, notifies the listener, and logs only when
        // test mode is on. On failure it only notifies the listener and logs an error.
        if (!TextUtils.isEmpty(adjustToken)) {
            UnityAdjust.adjustTrackEvent(adjustToken);
            if (UnitySta.getEventListener() != null)
                UnitySta.getEventListener().onEventDidSend(event);
            if (DDJni.isTestOn(""))
                Log.w("BuyAdRevenue", "sendEvent: " + event);
            return true;
        } else {
            if (UnitySta.getEventListener() != null)
                UnitySta.getEventListener().onEventSendDidFail(event, "this event token is null");
            Log.e("BuyAdRevenue", "未配置: " + event);
        }
        return false;
    }

    /**
     * Merges the in-memory lists into the stored JSON and keeps any other keys that JSON already
     * holds. hasUpdate is cleared first, and nothing is written when the stored string is empty or
     * unparseable.
     */
    public void updateAdRevenueList() {
        if (!hasUpdate) return;
        hasUpdate = false;
        String raw = UserPrefs.getStringForKey(kRealRevenuesList, "");
        if (TextUtils.isEmpty(raw)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null && eventData != null) {
            for (String event : events) {
                try {
                    jsonObject.put(event, new JSONArray(eventData.get(event)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            UserPrefs.setStringForKey(kRealRevenuesList, jsonObject.toString());
        }

    }

    /**
     * Entries that getDouble can't read are skipped, so later values move up one slot. A null
     * array gives an empty list.
     */
    public ArrayList<Double> jsonArrToDoubleArr(JSONArray jsonArray) {
        if (jsonArray == null) return new ArrayList<>();
        ArrayList<Double> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                result.add(jsonArray.getDouble(i));
            } catch (JSONException ignored) {
            }
        }

        return result;
    }

}
