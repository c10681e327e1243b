/*
 * Fires one-off attribution events when configured thresholds on ad revenue, ad count, win count
 * or per-eCPM impression counts are met, and remembers which ones fired. init loads a threshold
 * config from UserPrefs, seeding it with the built-in default on first run, into eventData: one
 * list of threshold/count pair lists per event key. Each checkEvent call first bumps the stored
 * eCPM counters, then scans every key's pairs. Each newly met pair is sent through sendEvent and
 * overwritten with -1,-1 in memory, which raises hasUpdate. updateExtendsList later writes the
 * marked pairs back to UserPrefs, so the expected order is init, then checkEvent calls, then
 * updateExtendsList.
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyExtends {

    private static BuyExtends instance;

    /**
     * Lazily creates the single instance; the constructor only prepares the shared static
     * eventData map.
     */
    public static BuyExtends getInstance() {
        if (instance == null) {
            instance = new BuyExtends();
        }
        return instance;
    }

    ///////////////////// 拓展event ////////////////////////////////////////////////
    private static final String[] events = new String[]{
            "ala",
            "xla",
            "als",
            "xls",
            "asa",
            "xsa",
            "aea",
            "xea"
    };
    /**
     * eCPM thresholds collected from the sa and ea keys by setEcpmList; ecpmCountSta keeps one
     * UserPrefs counter per entry under the key stdEcpm_<threshold>.
     */
    private static final Set<Integer> ecpmList = new HashSet<>();

    /**
     * Default config, stored on first init. Each inner array is a flat list of pairs: the first
     * value is a threshold and the second is a count. A pair of -1,-1 is skipped, and that is
     * also how a pair is marked once its event has fired.
     */
    private static final String extendsEventData = "{" +
            "  \"xla\":[" +
            "    [200,10,300,10,400,10]," +
            "    [200,15,300,15,400,15]," +
            "    [200,20,300,20,400,20]" +
            "  ]," +
            "  \"ala\":[" +
            "    [200,10,300,10,400,10]," +
            "    [200,15,300,15,400,15]," +
            "    [200,20,300,20,400,20]" +
            "  ]," +
            "  \"xls\":[" +
            "    [200,10,300,10,400,10]" +
            "  ]," +
            "  \"als\":[" +
            "    [200,10,300,10,400,10]" +
            "  ]," +
            "  \"xsa\":[" +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]" +
            "  ]," +
            "  \"asa\":[" +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]" +
            "  ]," +
            "  \"xea\":[" +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]" +
            "  ]," +
            "  \"aea\":[" +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]," +
            "    [-1,-1,-1,-1,-1,-1]" +
            "  ]" +
            "}";

    /**
     * Maps each event key to its list of pair lists, filled by deserialize; the inner lists are
     * changed in place when a pair fires and serialized as they are by updateExtendsList.
     */
    private static Map<String, ArrayList<ArrayList<Integer>>> eventData;
    /**
     * UserPrefs key holding the JSON form of the config; init reads and seeds it,
     * updateExtendsList merges into it.
     */
    public static final String kExtendsEventList = "extendsEvent_list";
    /**
     * Set when any pair is marked fired; updateExtendsList does no work while it is false and
     * clears it before saving.
     */
    private static boolean hasUpdate = false;

    private BuyExtends() {
        if (eventData == null) {
            eventData = new HashMap<>();
        }
    }

    /**
     * The default is written to UserPrefs on first run, not just used, because updateExtendsList
     * merges into the stored string and does nothing when that string is empty.
     */
    public void init() {
        String extendsEventDataStr = UserPrefs.getStringForKey(kExtendsEventList, "");
        if (TextUtils.isEmpty(extendsEventDataStr)) {
            extendsEventDataStr = BuyExtends.extendsEventData;
            UserPrefs.setStringForKey(kExtendsEventList, BuyExtends.extendsEventData);
        }
        deserialize(extendsEventDataStr);
    }

    public void deserialize(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        JSONObject responseJson = null;
        try {
            responseJson = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty or unparsable input returns before eventData is cleared, so the previously loaded
        // config stays in place.
        if (responseJson == null || eventData == null) {
            return;
        }
        eventData.clear();
        // Every one of the eight keys gets a list even when the JSON lacks it, and an inner
        // element that is not an array becomes an empty list through jsonArrToIntArr(null).
        for (String child_key : events) {
            JSONArray childJson = responseJson.optJSONArray(child_key);
            ArrayList<ArrayList<Integer>> childArr = new ArrayList<>();
            eventData.put(child_key, childArr);
            if (childJson == null) {
                continue;
            }
            for (int i = 0; i < childJson.length(); i++) {
                childArr.add(jsonArrToIntArr(childJson.optJSONArray(i)));
            }
        }
        // The eCPM thresholds of the newly loaded sa and ea pairs are added to ecpmList here,
        // after eventData is complete.
        setEcpmList();
    }


    public void checkEvent(int adCount, int victoryCount, double aTotalRevenue, double eCpm) {
        if (eventData == null) {
            return;
        }
        // Counters are updated before the scan, so the current impression's eCPM already counts
        // toward the sa and ea checks in this same call.
        ecpmCountSta(eCpm);
        // Keys are routed by their index in events: 0 and 1 use revenue plus adCount, 2 and 3
        // revenue plus victoryCount, 4 to 7 the eCPM counters plus adCount. HashMap iteration
        // order is unspecified, so the order in which different keys send their events is not
        // fixed.
        for (Map.Entry<String, ArrayList<ArrayList<Integer>>> eventDataChild : eventData.entrySet()) {
            if (TextUtils.equals(events[0], eventDataChild.getKey())
                    || TextUtils.equals(events[1], eventDataChild.getKey())) {
                sendLaEvent(eventDataChild.getKey(), eventDataChild.getValue(), adCount, aTotalRevenue);
            }
            if(TextUtils.equals(events[2], eventDataChild.getKey())
                    || TextUtils.equals(events[3], eventDataChild.getKey())){
                sendLsEvent(eventDataChild.getKey(), eventDataChild.getValue(), victoryCount, aTotalRevenue);
            }
            if(TextUtils.equals(events[4], eventDataChild.getKey())
                    || TextUtils.equals(events[5], eventDataChild.getKey())){
                sendSaEvent(eventDataChild.getKey(), eventDataChild.getValue(), adCount);
            }
            if(TextUtils.equals(events[6], eventDataChild.getKey())
                    || TextUtils.equals(events[7], eventDataChild.getKey())){
                sendEaEvent(eventDataChild.getKey(), eventDataChild.getValue(), adCount);

            }
        }

    }

    /**
     * Fires "ala"/"xla" when the total revenue is at least the pair's threshold and adCount is at
     * least its count. For example, pair 200,10 with revenue 250 and adCount 12 sends
     * "ala200_10". The "a" key is gated by switch A and the "x" key by switch X.
     */
    private void sendLaEvent(String event, ArrayList<ArrayList<Integer>> childArr, int adCount, double aTotalRevenue){
        if(TextUtils.equals(events[0], event) && !StaDefine.isEventAOn()){
            return;
        }
        if(TextUtils.equals(events[1], event) && !StaDefine.isEventXOn()){
            return;
        }
        // Pairs are read two at a time; a pair whose send fails because no token exists is left
        // untouched, so it is tried again on the next call.
        for (ArrayList<Integer> arr : childArr){
            for (int i = 0; i < arr.size(); i+=2){
                if(arr.get(i)==-1 && arr.get(i+1)==-1){
                    continue;
                }
                if(aTotalRevenue>=arr.get(i) && adCount>=arr.get(i+1)){
                    if (sendEvent(String.format(Locale.US, "%s%d_%d", event, arr.get(i), arr.get(i+1)))) {
                        arr.set(i, -1);
                        arr.set(i+1, -1);
                        hasUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * Same as sendLaEvent, except the count is compared with victoryCount instead of adCount.
     */
    private void sendLsEvent(String event, ArrayList<ArrayList<Integer>> childArr, int victoryCount, double aTotalRevenue){
        if(TextUtils.equals(events[2], event) && !StaDefine.isEventAOn()){
            return;
        }
        if(TextUtils.equals(events[3], event) && !StaDefine.isEventXOn()){
            return;
        }
        // Several pairs can fire in one call: with the default row 200,10,300,10,400,10, revenue
        // 350 and victoryCount 12 send the 200 and 300 pairs while 400,10 stays pending.
        for (ArrayList<Integer> arr : childArr){
            for (int i = 0; i < arr.size(); i+=2){
                if(arr.get(i)==-1 && arr.get(i+1)==-1){
                    continue;
                }
                if(aTotalRevenue>=arr.get(i) && victoryCount>=arr.get(i+1)){
                    if (sendEvent(String.format(Locale.US, "%s%d_%d", event, arr.get(i), arr.get(i+1)))) {
                        arr.set(i, -1);
                        arr.set(i+1, -1);
                        hasUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * The first value of each pair is an eCPM threshold. The event fires once at least 3
     * impressions with eCPM at or above that threshold have been counted, and adCount has reached
     * the pair's count.
     */
    private void sendSaEvent(String event, ArrayList<ArrayList<Integer>> childArr, int adCount){
        if(TextUtils.equals(events[4], event) && !StaDefine.isEventAOn()){
            return;
        }
        if(TextUtils.equals(events[5], event) && !StaDefine.isEventXOn()){
            return;
        }
        for (ArrayList<Integer> arr : childArr){
            for (int i = 0; i < arr.size(); i+=2){
                if(arr.get(i)==-1 && arr.get(i+1)==-1){
                    continue;
                }
                // The counter is the persisted value kept by ecpmCountSta, e.g. pair 200,10 sends
                // "asa200_10" once stdEcpm_200 is at least 3 and adCount at least 10. In the
                // built-in default every sa and ea pair is -1,-1, so these fire only after a
                // config with other values is deserialized.
                if(UserPrefs.getIntegerForKey(String.format(Locale.US, "stdEcpm_%d", arr.get(i)), 0)>=3 && adCount>=arr.get(i+1)){
                    if (sendEvent(String.format(Locale.US, "%s%d_%d", event, arr.get(i), arr.get(i+1)))) {
                        arr.set(i, -1);
                        arr.set(i+1, -1);
                        hasUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * Same as sendSaEvent, except the stdEcpm_<threshold> counter only has to reach 2: pair 100,5
     * sends "xea100_5" once two impressions with eCPM of 100 or more are counted and adCount is at
     * least 5.
     */
    private void sendEaEvent(String event, ArrayList<ArrayList<Integer>> childArr, int adCount){
        if(TextUtils.equals(events[6], event) && !StaDefine.isEventAOn()){
            return;
        }
        if(TextUtils.equals(events[7], event) && !StaDefine.isEventXOn()){
            return;
        }
        for (ArrayList<Integer> arr : childArr){
            for (int i = 0; i < arr.size(); i+=2){
                if(arr.get(i)==-1 && arr.get(i+1)==-1){
                    continue;
                }
                if(UserPrefs.getIntegerForKey(String.format(Locale.US, "stdEcpm_%d", arr.get(i)), 0)>=2 && adCount>=arr.get(i+1)){
                    if (sendEvent(String.format(Locale.US, "%s%d_%d", event, arr.get(i), arr.get(i+1)))) {
                        arr.set(i, -1);
                        arr.set(i+1, -1);
                        hasUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * The token comes from the manifest meta-data "com.melteno.adjust.event.<name>". The method
     * returns true only when a token was found and the event was sent to Adjust.
     */
    private boolean sendEvent(String eventName) {
        String token = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + eventName);
        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            // The event listener, when one is registered, hears about both outcomes:
            // onEventDidSend here, onEventSendDidFail in the other branch.
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventDidSend(eventName);
            }
            if (DDJni.isTestOn("")) {
                Log.w("BuyExtends", "sendEvent: " + eventName);
            }
            return true;
        } else {
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventSendDidFail(eventName, "this event token is null");
            }
            Log.e("BuyExtends","未配置: " + eventName);
            return false;
        }
    }

    /**
     * Merges rather than replaces: it reparses the stored JSON and overwrites only the keys
     * present in eventData, so other keys in the stored string survive. hasUpdate is cleared
     * before parsing, so if parsing fails this save is dropped until another pair fires.
     */
    public void updateExtendsList() {
        if (!hasUpdate) {
            return;
        }
        hasUpdate = false;
        String extendsEventDataStr = UserPrefs.getStringForKey(kExtendsEventList, "");
        if (TextUtils.isEmpty(extendsEventDataStr)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extendsEventDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        if (eventData == null) {
            return;
        }
        for (Map.Entry<String, ArrayList<ArrayList<Integer>>> eventDataChild : eventData.entrySet()) {
            try {
                // The JSONArray collection constructor also turns each inner integer list into a
                // nested array, keeping the pair layout the stored form needs.
                JSONArray jsonArray = new JSONArray(eventDataChild.getValue());
                jsonObject.put(eventDataChild.getKey(), jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        UserPrefs.setStringForKey(kExtendsEventList, jsonObject.toString());
    }







    ///////////////////// 广告eCPM统计 ////////////////////////////////////////////////
    private void ecpmCountSta(double eCPM){
        // Zero or negative eCPM counts toward no threshold.
        if(eCPM<=0){
            return;
        }
        if(ecpmList==null){
            return;
        }
        // Every threshold at or below the eCPM has its counter raised, so one impression can bump
        // several: with thresholds 100 and 300, eCPM 250 increments only stdEcpm_100, while 350
        // increments both.
        for (Integer i : ecpmList){
            if(eCPM >= i){
                String key = String.format(Locale.US, "stdEcpm_%d", i);
                int value = UserPrefs.getIntegerForKey(key, 0);
                UserPrefs.setIntegerForKey(key, value+1);
            }
        }
    }

    /**
     * Takes only the first value of each pair, the eCPM threshold, from the sa and ea keys; the
     * set keeps one entry per value, so a threshold shared by several pairs gets a single counter.
     */
    private void setEcpmList(){
        if(eventData==null || eventData.isEmpty()){
            return;
        }
        for (Map.Entry<String, ArrayList<ArrayList<Integer>>> eventDataChild : eventData.entrySet()){
            if(TextUtils.equals(events[4], eventDataChild.getKey())
                    || TextUtils.equals(events[5], eventDataChild.getKey())
                    || TextUtils.equals(events[6], eventDataChild.getKey())
                    || TextUtils.equals(events[7], eventDataChild.getKey())){
                for (ArrayList<Integer> arr : eventDataChild.getValue()){
                    for (int i = 0; i < arr.size(); i+=2){
                        ecpmList.add(arr.get(i));
                    }
                }
            }
        }
    }




    ///////////////////// utils ////////////////////////////////////////////////
    public ArrayList<Integer> jsonArrToIntArr(JSONArray jsonArr) {
        // A null array, which optJSONArray gives for a missing or non-array element, yields an
        // empty list.
        if (jsonArr == null) {
            return new ArrayList<>();
        }
        ArrayList<Integer> intArr = new ArrayList<>();
        // Elements that getInt cannot convert are dropped without failing the rest of the list.
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                intArr.add(jsonArr.getInt(i));
            } catch (JSONException e) {

            }
        }
        return intArr;
    }





}
