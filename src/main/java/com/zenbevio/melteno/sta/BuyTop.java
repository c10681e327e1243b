/*
 * Sends revenue milestone events on the first and second day, with up to seven revenue thresholds
 * per day, one per tier in topList. Thresholds come from a JSON config: the copy stored in
 * UserPrefs, or one downloaded through DGAdJson when none is stored. deserialize copies
 * CN.dayN.topM values into dayXTopValue. checkEvent sends an event for each threshold the running
 * total reaches and sets it to -1 so it is not sent again, and updateTopList writes those -1
 * values back into the stored JSON.
 */
package com.zenbevio.melteno.sta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.ixnotia.admediation.DGAdJson;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTop implements DGAdJson.Listener {

    private static BuyTop instance;

    public static BuyTop getInstance() {
        if (instance == null) {
            instance = new BuyTop();
        }
        return instance;
    }

    //////////////////////// top revenue /////////////////////////////////
    // top
    public static final String kRevenues_topList = "revenues_top_list";
    /**
     * Day numbers tracked; entry i is row i of dayXTopValue, which is why checkEvent selects the
     * row with days - 1.
     */
    public static final int[] staTop = {1, 2};
    /**
     * Tier numbers used both in config keys such as top35 and in event names; column t of
     * dayXTopValue belongs to topList[t].
     */
    public static final int[] topList = {35, 30, 25, 22, 20, 18, 16};
    /**
     * -1 marks a tier with no threshold in the config or one already sent; checkEvent skips both.
     */
    private static final double[][] dayXTopValue = {
            {-1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1}
    };
    /**
     * Set when a tier is sent; updateTopList saves only while it is true.
     */
    private static boolean hasUpdate = false;
    private static JSONObject jsonData;

    // top
    private static DGAdJson revenueTopConfig;
    /**
     * Both templates are filled with the package name; the test one is used when
     * DDJni.isTestOn("") returns true.
     */
    private static final String url = "https://cdn.config-host.example/platform/toprevenue/%s/top_v2.json";
    private static final String test_url = "https://test-config.example/toprevenue/%s/top.json";

    /**
     * When a stored config exists, this parses it and loads the thresholds. Otherwise a download
     * is started and the result arrives in onJsonResponse.
     */
    public void init() {
        String topListStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        if (TextUtils.isEmpty(topListStr)) {
            // 请求
            requestS3Config();
        } else {
            // 解析
            try {
                jsonData = new JSONObject(topListStr);
                deserialize();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestS3Config() {
        if (Utils.getContext() == null) {
            return;
        }
        // The DGAdJson loader is built once with the chosen URL and reused by later calls; nothing
        // happens while no context is available.
        if (revenueTopConfig == null) {
            String requestUrl;
            if (DDJni.isTestOn("")) {
                requestUrl = String.format(Locale.US, test_url, Utils.getContext().getPackageName());
            } else {
                requestUrl = String.format(Locale.US, url, Utils.getContext().getPackageName());
            }
            revenueTopConfig = new DGAdJson(Utils.getContext(), requestUrl, 0, this);
        }
        revenueTopConfig.async(Utils.getContext());
    }

    public void deserialize() {
        if (jsonData == null) {
            return;
        }
        JSONObject cnObj = jsonData.optJSONObject("CN");
        if (cnObj == null) {
            return;
        }
        // A missing CN or dayN object leaves the affected rows unchanged, while a missing topM key
        // becomes -1 through the optDouble default.
        for (int i = 0; i < staTop.length; i++) {
            JSONObject dayObj = cnObj.optJSONObject("day" + staTop[i]);
            for (int t = 0; t < topList.length; t++) {
                if (dayObj != null) {
                    dayXTopValue[i][t] = dayObj.optDouble(String.format(Locale.US, "top%d", topList[t]), -1);
                }
            }
        }
    }

    public void checkEvent(int days, double totalRevenue) {
        for (int t = 0; t < topList.length; t++) {
            String topEvent = null;
            // Only day 1 with switch X on, or day 2 with switch Y on, proceeds; any other case
            // returns on the first tier. The name embeds day and tier: day 1, tier 35 gives
            // "xsr11xsr35", and day 2 gives "ysr12ysr35".
            if (StaDefine.isEventXOn() && days == staTop[0]) {
                topEvent = String.format(Locale.US, "xsr1%dxsr%d", days, topList[t]);
            } else if (StaDefine.isEventYOn() && days == staTop[1]) {
                topEvent = String.format(Locale.US, "ysr1%dysr%d", days, topList[t]);
            } else {
                return;
            }
            // With a tier threshold of 4.5 and totalRevenue 5.0 the event is sent; a tier without
            // a meta-data token keeps its threshold and is tried again on the next call.
            if (dayXTopValue[days - 1][t] != -1 && totalRevenue >= dayXTopValue[days - 1][t]) {
                String token = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + topEvent);
                if (!TextUtils.isEmpty(token)) {
                    if (DDJni.isTestOn("")) {
                        Log.w("TopRevenueEvent", String.format(Locale.US, "topEvent:%s topValue:%f total:%f", topEvent, dayXTopValue[days - 1][t], totalRevenue));
                    }
                    UnityAdjust.adjustTrackEvent(token);
                    if (UnitySta.getEventListener() != null) {
                        UnitySta.getEventListener().onEventDidSend(topEvent);
                    }
                    dayXTopValue[days - 1][t] = -1;
                    hasUpdate = true;
                } else {
                    if (UnitySta.getEventListener() != null) {
                        UnitySta.getEventListener().onEventSendDidFail(topEvent, "this event token is null");
                    }
                    Log.e("TopRevenueEvent", topEvent + " no config");
                }


            }
        }

    }

    /**
     * Writes every tier of each existing dayN object, -1 included, so tiers already sent are read
     * back as -1 by deserialize after a restart and are not sent again. Days missing from the
     * stored CN object are not added.
     */
    public void updateTopList() {
        if (!hasUpdate) {
            return;
        }
        hasUpdate = false;
        String topListStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        // 更新
        if (TextUtils.isEmpty(topListStr)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(topListStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        JSONObject cnObj = jsonObject.optJSONObject("CN");
        if (cnObj == null) {
            return;
        }
        for (int i = 0; i < staTop.length; i++) {
            JSONObject dayObj = cnObj.optJSONObject(String.format(Locale.US, "day%d", staTop[i]));
            for (int t = 0; t < topList.length; t++) {
                if (dayObj != null) {
                    try {
                        dayObj.put(String.format(Locale.US, "top%d", topList[t]), dayXTopValue[i][t]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        UserPrefs.setStringForKey(kRevenues_topList, jsonObject.toString());
    }

    @Override
    public void onJsonResponse(DGAdJson dgAdJson, String error) {
        // A null error is treated as success. The stored copy, jsonData and the
        // thresholds are replaced.
        if (dgAdJson == revenueTopConfig && error == null) {
            // The raw response is saved first, so later init calls parse this copy instead of
            // downloading again.
            UserPrefs.setStringForKey(kRevenues_topList, revenueTopConfig.getJsonObject().toString());
            jsonData = revenueTopConfig.getJsonObject();
            deserialize();
        }
    }

    @Override
    public String getAssetsData(DGAdJson dgAdJson, Context context) {
        // No bundled asset data is supplied for the loader.
        return null;
    }

    @Override
    public void onCacheData(DGAdJson dgAdJson) {

    }


}
