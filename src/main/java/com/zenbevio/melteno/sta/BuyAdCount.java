/*
 * Turns running ad-impression counts into one-shot tracking events. init loads the threshold lists
 * into eventData, from the stored JSON or else the built-in defaults. checkEvent then compares the
 * counts against every list of each switched-on event type and sends one tracking event per
 * threshold reached. updateNewAdEventData writes the fired marks back. init must run first, since
 * checkEvent finds nothing in an empty map, and marks made between checkEvent and
 * updateNewAdEventData live only in memory until that write.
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

/**
 * One-shot events for the interstitial and rewarded impression counts. An event's name is its
 * switch (a: install days within EVENT_A_DURATION, b: within EVENT_B_DURATION, c: open days within
 * EVENT_C_DURATION), its count (had: high-grade ads, nad: middle-or-higher ads, afad:
 * interstitials, hafad: high-grade ads and interstitials as a pair) and its threshold, e.g.
 * "ahad3" or "ahafad2_5". A threshold fires once; it is then overwritten with -1 and persisted.
 */
public class BuyAdCount {
    /**
     * Created lazily by getInstance; the threshold map and the dirty flag are static, so they are
     * shared by any instance.
     */
    private static BuyAdCount instance;
    /**
     * The order here is the order in which event types are checked and their events sent.
     */
    private static final StaDefine.EventType[] eventTypes = {
            StaDefine.EventType.A, StaDefine.EventType.B, StaDefine.EventType.C};
    private static final String kNewAdEventList = "newAdEvent_list";
    /**
     * Default threshold lists, keyed the way eventKey builds keys; they are stored on the first
     * init that finds nothing stored.
     */
    private static final String newAdEventData = "{" +
            "    \"ahad\":[1,3,5]," +
            "    \"bhad\":[10]," +
            "    \"chad\":[3]," +
            "    \"anad\":[3,5]," +
            "    \"cnad\":[5]," +
            "    \"aafad\":[3,5]," +
            "    \"bafad\":[10]," +
            "    \"ahafad\":[2,5]" +
            "}";
    /**
     * Event key to its threshold list; entries are overwritten with -1 in place once their event
     * is sent.
     */
    private static final Map<String, ArrayList<Integer>> eventData = new HashMap<>();
    /**
     * Set whenever a threshold is marked; updateNewAdEventData writes nothing while it is false.
     */
    private static boolean hasUpdate = false;

    public static BuyAdCount getInstance() {
        if (instance == null) {
            instance = new BuyAdCount();
        }
        return instance;
    }

    /**
     * The stored list wins over the defaults, so fired thresholds stay at -1 across restarts.
     */
    public void init() {
        String raw = UserPrefs.getStringForKey(kNewAdEventList, "");
        // A missing or empty stored value falls back to the defaults and stores them, so the next
        // launch reads the same list.
        if (TextUtils.isEmpty(raw)) {
            raw = newAdEventData;
            UserPrefs.setStringForKey(kNewAdEventList, newAdEventData);
        }
        try {
            JSONObject jsonObject = new JSONObject(raw);
            // The map is cleared only after parsing succeeds, so unreadable stored JSON leaves the
            // previous map as it was.
            eventData.clear();
            for (StaDefine.EventType type : eventTypes) {
                for (StaDefine.AdType adType : StaDefine.AdType.values()) {
                    // Only keys that eventKey can build are read; any other key in the JSON is
                    // skipped and is dropped the next time the map is written back.
                    JSONArray array = jsonObject.optJSONArray(eventKey(type, adType));
                    if (array == null) continue;
                    ArrayList<Integer> thresholds = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that cannot be read as an int becomes -1, the fired mark, so it
                        // never fires.
                        thresholds.add(array.optInt(i, -1));
                    }
                    eventData.put(eventKey(type, adType), thresholds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String eventKey(StaDefine.EventType type, StaDefine.AdType adType) {
        // E.g. A with HAFAD gives "ahafad"; Locale.US keeps the lower-casing the same whatever the
        // device's locale.
        return (type.name() + adType.name()).toLowerCase(Locale.US);
    }

    private static boolean isOn(StaDefine.EventType type) {
        switch (type) {
            case A:
                return StaDefine.isEventAOn();
            case B:
                return StaDefine.isEventBOn();
            // Any type other than A or B reads the C switch.
            default:
                return StaDefine.isEventCOn();
        }
    }

    /**
     * high, middle and fs are the current high-grade, middle-or-higher and interstitial counts.
     * Every threshold already reached fires in the same call: with ahad [1,3,5] and high 3,
     * "ahad1" and "ahad3" are sent and 5 waits.
     */
    public void checkEvent(int high, int middle, int fs) {
        for (StaDefine.EventType type : eventTypes) {
            if (!isOn(type)) continue;
            for (StaDefine.AdType adType : StaDefine.AdType.values()) {
                String key = eventKey(type, adType);
                ArrayList<Integer> thresholds = eventData.get(key);
                if (thresholds == null) continue;
                if (adType == StaDefine.AdType.HAFAD) {
                    // Pairs of (high-grade count, interstitial count)
                    for (int i = 0; i + 1 < thresholds.size(); i += 2) {
                        // Only the first of a pair is tested for -1, since both are marked
                        // together. E.g. [2,5] sends "ahafad2_5" once high is at least 2 and fs at
                        // least 5. A trailing odd element is never read.
                        if (thresholds.get(i) == -1 || high < thresholds.get(i) || fs < thresholds.get(i + 1)) continue;
                        if (sendEvent(String.format(Locale.US, "%s%d_%d", key, thresholds.get(i), thresholds.get(i + 1)))) {
                            thresholds.set(i, -1);
                            thresholds.set(i + 1, -1);
                            hasUpdate = true;
                        }
                    }
                } else {
                    // NAD compares middle; any ad type other than HAD, NAD and HAFAD compares fs.
                    int count = adType == StaDefine.AdType.HAD ? high : (adType == StaDefine.AdType.NAD ? middle : fs);
                    for (int i = 0; i < thresholds.size(); i++) {
                        if (thresholds.get(i) == -1 || count < thresholds.get(i)) continue;
                        if (sendEvent(String.format(Locale.US, "%s%d", key, thresholds.get(i)))) {
                            thresholds.set(i, -1);
                            hasUpdate = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The threshold is marked only when its token exists, so an unconfigured event is retried.
     */
    private boolean sendEvent(String event) {
        // The token is looked up in the app's metadata under the full event name, e.g.
        // "com.melteno.adjust.event.ahad3".
        String token = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + event);
        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            if (UnitySta.getEventListener() != null)
                UnitySta.getEventListener().onEventDidSend(event);
            // The sent event is logged only while DDJni reports test mode.
            if (DDJni.isTestOn(""))
                Log.w("BuyAdCount", "sendEvent: " + event);
            return true;
        }
        if (UnitySta.getEventListener() != null)
            UnitySta.getEventListener().onEventSendDidFail(event, "this event token is null");
        Log.e("BuyAdCount", "未配置: " + event);
        return false;
    }

    /**
     * Writes the -1 marks back after a change.
     */
    public void updateNewAdEventData() {
        // The flag is cleared before the JSON is built, so a mark made after this point is picked
        // up by the next call.
        if (!hasUpdate) return;
        hasUpdate = false;
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, ArrayList<Integer>> entry : eventData.entrySet()) {
                // Every list is written whole, unfired thresholds included, and the result
                // replaces the stored value.
                jsonObject.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UserPrefs.setStringForKey(kNewAdEventList, jsonObject.toString());
    }
}
