/*
 * Sends the game's measurement data to Adjust: plain events and revenue events by token, ad
 * revenue for each impression from ADSupport.AdInfo, and in-app purchase revenue under a token
 * looked up in LocalConfig. Attribution is turned into JSON for the game side. House-ad tracker
 * URLs are filled from a template and sent as GET requests on an OkHttpClient that is built on
 * first use; failures are only logged.
 */
package com.zenbevio.melteno;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.FGHelper;
import com.tinypiece.android.common.support.ADSupport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls into Adjust: events, revenue, session parameters, attribution as JSON, and the
 * Adjust tracker URLs of house ads.
 */
public class UnityAdjust {
    private static final String TAG = "UnityAdjust";
    /**
     * The event the in-app purchase revenue is tracked under ("com.melteno.adjust.event.iap_revenue").
     */
    private static final String kIapRevenueEvent = "iap_revenue";
    /**
     * Created in adjustTrackUrl on the first send and reused for every later tracker request.
     */
    private static OkHttpClient sClient;

    public static void onCreate(Context context, AdjustConfig config) {
        Adjust.onCreate(config);
    }

    public static void adjustTrackEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void adjustTrackEventRevenue(String token, double revenue, String currency, String orderId) {
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(revenue, currency);
        // The order id is set only when it is non-empty; a null or empty id leaves the event
        // without one.
        if (!TextUtils.isEmpty(orderId)) {
            event.setOrderId(orderId);
        }
        Adjust.trackEvent(event);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        Adjust.removeSessionCallbackParameter(key);
    }

    /**
     * The revenue of one impression: the price is the eCPM in fen, so price / 100 / 1000 in CNY.
     */
    public static void onEventAdRevenue(ADSupport.AdInfo info) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_SOURCE_PUBLISHER);
        // Worked example: a price of 1500 (eCPM in fen) gives 1500 × 0.00001 = 0.015 in the ad's
        // currency for this single impression.
        adRevenue.setRevenue(info.getPrice() * 0.00001, info.getCurrency());
        // Each call reports exactly one impression, so the count is fixed at 1.
        adRevenue.setAdImpressionsCount(1);
        adRevenue.setAdRevenueNetwork(info.getPlatform());
        adRevenue.setAdRevenueUnit(info.getUnitId());
        adRevenue.setAdRevenuePlacement(info.getNetworkPlacementId());
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void onEventIapRevenue(double revenue, String currency, String orderId) {
        String token = LocalConfig.getAdjustEventToken(kIapRevenueEvent);
        // A missing or empty token means the event is not configured, so the revenue is logged as
        // an error and not sent.
        if (!TextUtils.isEmpty(token)) {
            adjustTrackEventRevenue(token, revenue, currency, orderId);
        } else {
            Log.e(TAG, "未配置: " + kIapRevenueEvent);
        }
    }

    public static JSONObject attrToJson(AdjustAttribution attribution) {
        JSONObject json = new JSONObject();
        if (attribution == null) {
            // A null attribution gives an empty object instead of null, so callers get an object
            // on every path.
            return json;
        }
        try {
            // With Android's org.json, putting a null value removes the key, so null attribution
            // fields are left out of the JSON.
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("campaign", attribution.campaign);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("adid", attribution.adid);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Fills the URL's macros (tracker, campaign = this app, ad group = the ad type, creative and
     * the device ids) and sends it.
     */
    public static void adjustTrackUrl(String template, String tracker, String pkg, String adType, String creative) {
        if (TextUtils.isEmpty(template) || TextUtils.isEmpty(tracker)) {
            // Without a template or a tracker there is nothing to send, so the call returns
            // quietly.
            return;
        }
        Context context = Utils.getContext();
        // Each value is URI-encoded, and the idfa, idfv and fireadid macros are emptied. For
        // example, "t={tracker}" with tracker "a b" becomes "t=a%20b".
        String url = template
                .replace("{tracker}", encode(tracker))
                .replace("{campaign_macro}", encode(pkg))
                .replace("{adgroup}", encode(adType))
                .replace("{creative}", encode(creative))
                .replace("{idfa}", "")
                .replace("{idfv}", "")
                .replace("{gaid}", encode(FGHelper.getIDFA()))
                .replace("{andid}", context != null ? encode(FGHelper.getSSAID(context)) : "")
                .replace("{fireadid}", "");
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        // enqueue runs the request on OkHttp's background threads, so the caller does not wait for
        // the network.
        sClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "adjustTrackUrl failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    private static String encode(String value) {
        // Null becomes an empty string, so a missing value empties its macro instead of writing
        // "null" into the URL.
        return value != null ? Uri.encode(value) : "";
    }
}
