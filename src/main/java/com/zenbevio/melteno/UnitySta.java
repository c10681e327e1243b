/*
 * Turns ad, revenue and purchase callbacks from the ad SDK into counted analytics events, keeping
 * every counter in UserPrefs so thresholds hold across restarts. onAppOpen must run first: it
 * records the activation time, loads the newbieFuncs bit mask that gates each feature, initialises
 * the Buy* trackers and hooks the activity lifecycle so onResume re-checks events each time the
 * app returns to the foreground. Impression and revenue callbacks update the stored counts and
 * totals, then pass them to BuyAdCount, BuyTop, BuyAdRevenue and BuyExtends, which decide their
 * own events. Named events go to Firebase, Facebook and, when a manifest token exists, Adjust;
 * every ad and purchase callback is also forwarded to the optional Listener.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.UnityFB;
import com.cocos2d.melteno.template.UnityFirebase;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.sta.cn.DGSta;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;
import com.zenbevio.melteno.sta.BuyAdCount;
import com.zenbevio.melteno.sta.BuyAdRevenue;
import com.zenbevio.melteno.sta.BuyExtends;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * send standard events
 */

public class UnitySta {
    /**
     * Rewarded video impression counts
     */
    public static final String kAllRvCount = "rewardedVideo_all_count";
    public static final String kHighRvCount = "rewardedVideo_high_count";
    /**
     * Holds High and Middle rewarded impressions together, because addAdCount raises this key for
     * both grades.
     */
    public static final String kMiddleRvCount = "rewardedVideo_middle_count";
    /**
     * Interstitial impression counts
     */
    public static final String kAllFsCount = "interstitial_all_count";
    public static final String kHighFsCount = "interstitial_high_count";
    /**
     * Holds High and Middle interstitial impressions together, because addAdCount raises this key
     * for both grades.
     */
    public static final String kMiddleFsCount = "interstitial_middle_count";
    /**
     * Number of first days with per-day tracking
     */
    private static final int nAdRevenueDays = 2;
    /**
     * Builds per-day keys and event prefixes such as day1ha or day2a from the 1-based day and a
     * tag.
     */
    private static final String kAdCountingFormat = "day%d%s";
    /**
     * Cumulative ad revenue
     */
    private static final String kAdRevenue = "ad_revenue";
    /**
     * Per-day revenue key, indexed by the 0-based day from getAppOpenDays; only days below
     * sAdRevenueDays are ever written.
     */
    private static final String kAdRevenueFormat = "ad_revenue_%d";
    /**
     * user's daily open app times
     */
    private static final String kAppOpens = "app_opens";
    /**
     * user's activate time
     */
    private static final String kAppActivateTime = "device_activate_time";
    /**
     * user's launch time
     */
    private static long app_launch_time = 0;
    /**
     * total days when you open app
     */
    private static final String kAppTotalDays = "app_total_days";
    /**
     * Time of the previous getAppTotalDays call, used to tell whether a new elapsed day has begun
     * since then.
     */
    private static final String kAppLastOpenTime = "app_last_open_time";
    /**
     * stored country code
     */
    private static final String kCountryCode = "countryCode";
    /**
     * user's newbie func flag
     */
    private static final String kNewbieFunc = "NewbieFunc";
    private static final String TAG = "UnitySta";
    /**
     * kTopDays holds the total-day count seen by the last checkDayX; kTopRevenues is the running
     * revenue sum fed to BuyTop.
     */
    private static final String kTopDays = "top_days";
    private static final String kTopRevenues = "top_revenues";
    /**
     * pending banner price for ltv events
     */
    private static final String kLtvBannerPrice = "ltv_banner_price";
    /**
     * Optional receiver of the ad and purchase callbacks; while null, callbacks are only counted
     * here.
     */
    private static Listener sListener;
    private static EventListener sEventListener;
    /**
     * High grade ad impression thresholds
     */
    private static final int[] haArr = new int[]{1, 2, 3, 4, 5};
    /**
     * Facebook high grade ad impression thresholds
     */
    private static final int[] fhaArr = new int[]{2, 3, 4, 5};
    /**
     * Facebook ad impression thresholds
     */
    private static final int[] faArr = new int[]{1, 2, 3, 4, 5};
    /**
     * Per-day limits for continuous impression events
     */
    private static final int[] cont_aArr = new int[]{10, 30};
    /**
     * Subscription ad impression thresholds
     */
    private static final int[] oaArr = new int[]{1};
    /**
     * All-time impression thresholds
     */
    private static final int[] all_haArr = new int[]{1, 2, 3};
    /**
     * All-time thresholds keyed by tag with no day prefix; each array must be ascending because
     * sendEvent stops counting past its last entry.
     */
    private static final int[] all_faArr = new int[]{1, 2, 3};
    /**
     * Every interstitial or rewarded impression counts here, so events a1 through a6 each fire
     * once over the app's life.
     */
    private static final int[] all_aArr = new int[]{1, 2, 3, 4, 5, 6};
    private static final int[] all_oaArr = new int[]{1, 2, 3};
    /**
     * Off by default; while false onAdRevenue stores nothing, so the total and per-day revenues
     * keep their stored values.
     */
    private static boolean sAdRevenueEnabled = false;
    /**
     * Bounds only the per-day revenue keys written in onAdRevenue; the per-day impression events
     * use nAdRevenueDays directly.
     */
    private static int sAdRevenueDays = nAdRevenueDays;
    /**
     * New user function
     */
    private static long newbieFuncs = 0;
    /**
     * Impression thresholds for newbie events
     */
    private static final int[] newbie_all_aArr = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 25, 30};
    /**
     * whether this launch is the first open
     */
    private static boolean firstOpen = false;
    /**
     * Number of started activities; 1 means the app came to the foreground
     */
    private static int numStarted = 0;
    /**
     * Used only in test mode, to draw a random grade in addAdCount.
     */
    private static final Random random = new Random();
    /**
     * Test overrides read only when DDJni.isTestOn("") is true; a value of 0 means no override.
     */
    private static double testEcpm = 0;
    private static double testLtv = 0;

    public static Listener getListener() {
        return sListener;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static void setEventListener(EventListener eventListener) {
        sEventListener = eventListener;
    }

    public static EventListener getEventListener() {
        return sEventListener;
    }

    public static boolean isAdRevenueEnabled() {
        return sAdRevenueEnabled;
    }

    public static void setAdRevenueEnabled(boolean enabled) {
        sAdRevenueEnabled = enabled;
    }

    public static int getAdRevenueDays() {
        return sAdRevenueDays;
    }

    public static void setAdRevenueDays(int days) {
        sAdRevenueDays = days;
    }

    /**
     * Parses the token as JSON and returns its integer id, e.g. {"id":7} gives 7; a missing or
     * non-numeric id, or text that is not JSON, yields -1.
     */
    public static int getTokenId(String token){
        try {
            JSONObject object = new JSONObject(token);
            if (object.has("id")) {
                return object.getInt("id");
            }
        } catch (JSONException ignore) {
        }
        return -1;
    }

    /**
     * Prefers the advertising ID from FGHelper and falls back to FGHelper's UUID when that is null
     * or empty.
     */
    public static String getAdId(){
        String adId = FGHelper.getIDFA();

        if(!TextUtils.isEmpty(adId)){
            return adId;
        }

        return FGHelper.getUUID();
    }

    /**
     * start time
     */
    public static long getAppActivateTime() {
        // Stored as a double; until onAppOpen writes it, the current time is returned, which makes
        // the open-day count 0.
        long activateTime = (long) UserPrefs.getDoubleForKey(kAppActivateTime, 0);
        if (activateTime <= 0L) {
            activateTime = System.currentTimeMillis();
        }
        return activateTime;
    }

    /**
     * Days since activation
     */
    public static int getAppOpenDays() {

        long currentTime = System.currentTimeMillis();
        long startTime = getAppActivateTime();
        // Guards a clock set earlier than the activation time, which would otherwise give a
        // negative day.
        if (currentTime < startTime) {
            return 0;
        }
        // Whole elapsed days rounded down: activation 30 hours ago gives 1, 23 hours ago gives 0.
        return (int) ((currentTime - startTime) / (3600 * 1000 * 24));
    }

    /**
     * Accumulate the number of days for the app to open
     */
    public static int getAppTotalDays() {
        int openDays = getAppOpenDays();
        long activateTime = getAppActivateTime();
        // Defaults to now when nothing is stored, so days equals openDays and nothing is counted
        // on that call.
        long lastOpenTime = UserPrefs.getLongForKey(kAppLastOpenTime, System.currentTimeMillis());
        int days = (int) ((lastOpenTime - activateTime) / (3600 * 1000 * 24));

        int appOpenDay = UserPrefs.getIntegerForKey(kAppTotalDays, 1);
        // The counter rises by one only when the previous call fell on an earlier elapsed day.
        // Example: previous call 10 hours and this one 30 hours after activation gives days 0 and
        // openDays 1, so the count goes from 1 to 2. Several skipped days still add just one, so
        // this counts days with an open, starting at 1.
        if (days < openDays) {
            appOpenDay = appOpenDay + 1;
            UserPrefs.setIntegerForKey(kAppTotalDays, appOpenDay);
        }
        // Written on every call, so later calls on the same day do not count again; every caller
        // therefore changes stored state.
        UserPrefs.setLongForKey(kAppLastOpenTime, System.currentTimeMillis());
        return appOpenDay;
    }

    /**
     * App opens today
     */
    public static int getAppOpenTimesDaily() {
        // Read through the daily variant of UserPrefs, the same one onAppOpen increments once per
        // launch.
        return UserPrefs.getIntegerForKeyDaily(kAppOpens, 0);
    }

    public static long getAppLaunchTime() {
        return app_launch_time;
    }

    /**
     * open app
     */
    public static void onAppOpen() {
        // Taken before the activation check so a first launch stores this same value as its
        // activation time.
        app_launch_time = System.currentTimeMillis();
        double appActivateTime = UserPrefs.getDoubleForKey(kAppActivateTime, 0);
        // A stored activation time of 0 marks a first launch; only then is every newbie feature
        // switched on and the mask saved.
        if (appActivateTime == 0) {
            firstOpen = true;
            UserPrefs.setDoubleForKey(kAppActivateTime, app_launch_time);
            newbieFuncs = NewbieFunc.None.getAllType();
            UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
        } else {
            firstOpen = false;
            newbieFuncs = UserPrefs.getLongForKey(kNewbieFunc, 0);
            // A stored mask of 7 (Ad_All, Ad_NewSta and Ad_Ltv) is widened to the full mask when
            // that mask is 63, so such users also gain the Revenue, Extends and Top features.
            if (newbieFuncs == 7 && NewbieFunc.None.getAllType() == 63) {
                newbieFuncs = NewbieFunc.None.getAllType();
                UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
            }
        }

        // Each tracker is initialised only when its bit is set, mirroring the same bit checks in
        // onResume and onRevenuePaid.
        if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
            BuyAdCount.getInstance().init();
        }
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            BuyTop.getInstance().init();
        }
        if ((newbieFuncs & NewbieFunc.Ad_Revenue.getValue()) > 0) {
            BuyAdRevenue.getInstance().init();
        }
        if ((newbieFuncs & NewbieFunc.Ad_Extends.getValue()) > 0) {
            BuyExtends.getInstance().init();
        }

        UserPrefs.addIntegerForKeyDaily(kAppOpens, 1);

        {
            Context context = Utils.getContext();
            if (context != null) {
                // Lifecycle callbacks can only be registered on an Application, hence the
                // instanceof check and cast.
                context = context.getApplicationContext();
                if (context instanceof Application) {
                    ((Application) context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityStarted(Activity activity) {
                            // numStarted is started minus stopped activities; reaching 1 means the
                            // app moved from background to foreground, so onResume runs once per
                            // return rather than on every activity switch.
                            numStarted++;
                            if (numStarted == 1) {
                                onResume(activity);
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            numStarted--;
                        }
                    });
                } else {
                    // Without an Application no foreground tracking is possible, so the checks run
                    // once right away.
                    onResume(context);
                }
            }
        }
    }

    /**
     * Re-check events when the app comes to the foreground
     **/
    public static void onResume(Context context) {
        // A mask of 0 skips every check; checkDayX runs first so a day change is reported before
        // the event switch and trackers look at the new day.
        if (newbieFuncs > 0) {
            checkDayX();
            // Passes the 1-based install day and the count of days with an open; getAppTotalDays
            // may raise that count as a side effect.
            checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
            if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
                checkNewAdEvent(getHighAdCount(), getMiddleAdCount(), getFsAdCount());
            }
            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
                checkTopEvent(getAppTotalDays());
            }
            if ((newbieFuncs & NewbieFunc.Ad_Revenue.getValue()) > 0) {
                checkAdRevenueEvent();
            }
            if ((newbieFuncs & NewbieFunc.Ad_Extends.getValue()) > 0) {
                // An ecpm of 0 lets BuyExtends re-check against the stored totals without a new
                // payment.
                checkExtendsEvent(0);
            }
        }
    }

    /**
     * Country code stored in preferences
     */
    public static String getCountryCode() {
        return UserPrefs.getStringForKey(kCountryCode, "");
    }

    /**
     * Saves the country code if it changed, then reloads BuyTop and checks the top event
     */
    public static void setCountryCode(String country) {
        // An unchanged code is not rewritten, but BuyTop still reloads and re-checks on every call
        // when Ad_Top is on.
        if (!country.equals(UnitySta.getCountryCode())) {
            UserPrefs.setStringForKey(kCountryCode, country);
        }
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            BuyTop.getInstance().deserialize();
            checkTopEvent(getAppTotalDays());
        }
    }

    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }

    public static double getAdRevenueOnDay(int day) {
        // day is 0-based, matching getAppOpenDays; e.g. day 0 reads ad_revenue_0.
        return UserPrefs.getDoubleForKey(String.format(Locale.US, kAdRevenueFormat, day), 0);
    }

    public static double getAdRevenuesToDay(int days) {
        double revenues = 0.0;
        // Sums days 0 to days-1; days at or beyond sAdRevenueDays were never written and read as
        // 0.
        for (int i = 0; i < days; ++i) {
            revenues = revenues + getAdRevenueOnDay(i);
        }
        return revenues;
    }

    /**
     * Called by the SDK after an ad impression
     */
    public static void onAdImpressionEvent(ADSupport.AdInfo info, String tag) {
        // Crashlytics keys describe the full-screen ad now playing; onAdDidDismiss clears
        // playing_ad_id while the last_ad keys stay.
        if (info.isFullScreenAd()) {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("last_ad_type", info.getAdType());
            attrs.put("last_ad_id", info.getTransactionId());
            attrs.put("last_ad_network", info.getPlatform());
            attrs.put("last_ad_network_placement", info.getNetworkPlacementId());

            attrs.put("playing_ad_type", info.getAdType());
            attrs.put("playing_ad_id", info.getTransactionId());
            attrs.put("playing_ad_network", info.getPlatform());
            attrs.put("playing_ad_network_placement", info.getNetworkPlacementId());
            UnityFirebase.setCrashlyticsCustomKeys(attrs);
        }
        if (info.isFullScreenAd()) {
            // Counting runs before the listener is told, so a listener reading the counters sees
            // this interstitial or rewarded impression included.
            UnitySta.onAdImpression(info);
        }
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdImpression(info, tag);
            }
        }
    }

    /**
     * Called when an ad grants its reward
     */
    public static void onAdRewarded(ADSupport.AdInfo info, String tag) {
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdRewarded(info, tag);
            }
        }
    }

    /**
     * Called when ad revenue is paid
     */
    public static void onRevenuePaid(ADSupport.AdInfo info, String tag) {
        if (DDJni.isTestOn("")) {
            Log.w("BuyAdRevenue", "grade: " + info.getAdGrade() + " ecpm:" + info.getPrice() * 0.01);
        }
        // Revenue is accumulated first, so every check below sees the total including this
        // payment.
        UnitySta.onAdRevenue(info);

        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onRevenuePaid(info, tag);
            }
        }

        // The event switch is refreshed before any tracker check, so they use today's install and
        // total day counts.
        UnitySta.checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
        if ((newbieFuncs & NewbieFunc.Ad_Ltv.getValue()) > 0) {
            ltvEvent(info);
        }

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            // The price is scaled by 0.001 and then 0.01 before joining the top total; e.g. a
            // price of 500 adds 0.005.
            addAdRevenues(getAppTotalDays(), info.getPrice() * 0.001 * 0.01);
            checkTopEvent(getAppTotalDays());
        }
        if ((newbieFuncs & NewbieFunc.Ad_Revenue.getValue()) > 0) {
            checkAdRevenueEvent();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Extends.getValue()) > 0) {
            // Passes the raw price; checkExtendsEvent scales it by 0.01 itself.
            checkExtendsEvent(info.getPrice());
        }
    }

    /**
     * After you click on an advertisement, call back
     */
    public static void onAdDidClick(ADSupport.AdInfo info, String tag) {
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdDidClick(info, tag);
            }
        }
    }

    /**
     * Ad off call back
     */
    public static void onAdDidDismiss(ADSupport.AdInfo info, String tag) {
        if (info.isFullScreenAd()) {
            // Clears only the playing ad id once a full-screen ad closes; the last_ad keys remain
            // for later crash reports.
            UnityFirebase.setCrashlyticsCustomKey("playing_ad_id", "");
        }
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onAdDidDismiss(info, tag);
            }
        }
    }

    /**
     * Called when an in-app purchase starts
     */
    public static void onIapStartPurchase(String skuId, IUnitySkuDetails skuDetails) {
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onIapStartPurchase(skuId, skuDetails);
            }
        }
    }

    /**
     * Called when an in-app purchase succeeds
     */
    public static void onIapPurchaseEvent(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onIapPurchased(purchase, skuDetails);
            }
        }
    }

    /**
     * SDK call back packages paid failure
     */
    public static void onIabPurchaseFailed(String skuId, IUnitySkuDetails skuDetails, String errorMessage) {
        {
            Listener listener = getListener();
            if (listener != null) {
                listener.onIabPurchaseFailed(skuId, skuDetails, errorMessage);
            }
        }
    }

    /**
     * Accumulates ad revenue
     */
    private static void onAdRevenue(ADSupport.AdInfo info) {

        // While disabled, paid revenue is dropped rather than held for later.
        if (!UnitySta.isAdRevenueEnabled()) {
            return;
        }

        // e.g. a price of 500 adds 0.5 to the total.
        double usd = info.getPrice() * 0.001;

        // Accumulate total revenue and per-day revenue for the first days
        double adRevenues = UnitySta.getAdRevenue();
        adRevenues = adRevenues + usd;
        UserPrefs.setDoubleForKey(kAdRevenue, adRevenues);
        int currentDay = UnitySta.getAppOpenDays();
        // Per-day totals exist only for the first sAdRevenueDays days; with the default of 2 these
        // are days 0 and 1.
        if (currentDay < UnitySta.getAdRevenueDays()) {
            String key = String.format(Locale.US, kAdRevenueFormat, currentDay);
            double financeDay = UserPrefs.getDoubleForKey(key, 0);
            financeDay = financeDay + usd;
            UserPrefs.setDoubleForKey(key, financeDay);
        }
    }

    /**
     * Sends impression count events for interstitial and rewarded ads
     */
    private static void onAdImpression(ADSupport.AdInfo info) {
        // Only interstitial and rewarded impressions are counted; other full-screen types add
        // nothing here.
        if (info.isInterstitialAd() || info.isRewardedAd()) {
            if (info.isHighGradeAd())
                sendEvent("ha", all_haArr);
            if (info.isFacebookAd()) {
                sendEvent("fa", all_faArr);
            }
            if (info.getIsSubs()) {
                sendEvent("oa", all_oaArr);
            }
            // Counts every impression
            sendEvent("a", all_aArr);
            // na uses the longer newbie list, firing at 1 to 10 impressions and then at 12, 15,
            // 20, 25 and 30.
            if (newbieFuncs > 0) {
                if ((newbieFuncs & NewbieFunc.Ad_All.getValue()) > 0) {
                    sendEvent("na", newbie_all_aArr);
                }
                if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
                    // Grade counts are stored before checkNewAdEvent reads them back through the
                    // getters.
                    addAdCount(info.getAdType(), info.getAdGrade());
                    checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
                    checkNewAdEvent(getHighAdCount(), getMiddleAdCount(), getFsAdCount());
                }
            }
        }
        // day is 1-based: the first 24 hours after activation are day 1, giving keys like day1ha.
        int day = getAppOpenDays() + 1;
        if (day <= nAdRevenueDays && (info.isInterstitialAd() || info.isRewardedAd())) {
            if (info.isHighGradeAd())
                sendEvent(String.format(Locale.US, kAdCountingFormat, day, "ha"), haArr);
            if (info.isFacebookAd() && info.isHighGradeAd()) {
                sendEvent(String.format(Locale.US, kAdCountingFormat, day, "fha"), fhaArr);
            }
            if (info.isFacebookAd()) {
                sendEvent(String.format(Locale.US, kAdCountingFormat, day, "fa"), faArr);
            }
            if (info.getIsSubs()) {
                sendEvent(String.format(Locale.US, kAdCountingFormat, day, "oa"), oaArr);
            }
            // Day 1 may send up to 10 continuous events and day 2 up to 30, one per impression.
            if (day <= cont_aArr.length) {
                sendContinuousEvent(String.format(Locale.US, kAdCountingFormat, day, "a"), cont_aArr[day - 1]);
            }
        }
    }

    /**
     * Counts up the key and sends an event when the count hits one of the thresholds
     */
    public static void sendEvent(String key, int[] counts) {
        // Counts past the last threshold are not stored, so the array's last entry caps the key;
        // the array must be non-empty and ascending. Example with ha and {1, 2, 3}: the third call
        // stores 3 and sends ha3, the fourth returns without storing.
        int givenNum = UserPrefs.getIntegerForKey(key, 0) + 1;
        if (givenNum > counts[counts.length - 1])
            return;
        UserPrefs.setIntegerForKey(key, givenNum);

        // The stored count rises even when it matches no threshold; e.g. with {2, 3, 4, 5} the
        // first impression only stores 1.
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] == givenNum) {
                sendEvent(String.format(Locale.US, "%s%d", key, givenNum));
                break;
            }
        }
    }

    /**
     * Counts up the key and sends an event each time until the limit is reached
     */
    public static void sendContinuousEvent(String key, int limit) {
        // Unlike the threshold version, every count up to the limit sends its own event: day1a1,
        // day1a2 and so on through day1a10.
        int givenNum = UserPrefs.getIntegerForKey(key, 0) + 1;
        if (givenNum > limit)
            return;
        UserPrefs.setIntegerForKey(key, givenNum);
        sendEvent(String.format(Locale.US, "%s%d", key, givenNum));
    }

    /**
     * Logs the event to Firebase, Facebook and Adjust
     */
    private static void sendEvent(String eventName) {

        // Empty names are dropped before any of the three services is called.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        UnityFirebase.logEvent(eventName, null);
        UnityFB.logEvent(eventName, null);

        // The Adjust token is read from the manifest meta-data named
        // "com.melteno.adjust.event.<eventName>". Without that entry the event still goes to
        // Firebase and Facebook, but not to Adjust.
        String name = String.format(Locale.US, "com.melteno.adjust.event.%s", eventName);
        String token = DGAdUtils.getMetaData(Utils.getContext(), name);

        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            if (DDJni.isTestOn("DEBUG")) {
                Log.d(TAG, String.format(Locale.US, "send %s with token %s", eventName, token));
            }
        } else {
            // In debug mode a missing token is logged and shown in a toast naming the meta-data
            // key.
            if (DDJni.isTestOn("DEBUG")) {
                Log.e(TAG, String.format(Locale.US, "send %s without token %s", eventName, name));
                DGAdUtils.toast("未配置:" + name);
            }
        }
    }

    /**
     * 首开
     */
    public static boolean isFirstOpen() {
        // Set by onAppOpen; false until it has run.
        return firstOpen;
    }

    public static int getAllAdCount() {
        // Reads counters filled by addAdCount, so only impressions seen while Ad_NewSta was on are
        // included.
        return UserPrefs.getIntegerForKey(kAllFsCount, 0) + UserPrefs.getIntegerForKey(kAllRvCount, 0);
    }

    public static int getHighAdCount() {
        return UserPrefs.getIntegerForKey(kHighFsCount, 0) + UserPrefs.getIntegerForKey(kHighRvCount, 0);
    }

    /**
     * Includes High impressions as well, since addAdCount raises the middle keys for both grades.
     */
    public static int getMiddleAdCount() {
        return UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + UserPrefs.getIntegerForKey(kMiddleRvCount, 0);
    }

    public static int getFsAdCount() {
        // Counts interstitial impressions only, not rewarded ones.
        return UserPrefs.getIntegerForKey(kAllFsCount, 0);
    }

    /**
     * Counts interstitial and rewarded impressions by grade; in test mode the grade is random
     */
    private static void addAdCount(String adType, DGAdCacheGroupGrade adGrade) {
        // In test mode the real grade is replaced by a draw from 0 to 99: rewarded ads split
        // evenly between High and Middle, fullscreen ads are High for 0 to 33, Middle for 34 to 66
        // and Low for 67 to 99; other types keep their grade.
        if (DDJni.isTestOn("")) {
            int draw = random.nextInt(100);
            if (Objects.equals(adType, "rewardedvideo")) {
                if (draw < 50) {
                    adGrade = DGAdCacheGroupGrade.High;
                } else {
                    adGrade = DGAdCacheGroupGrade.Middle;
                }
            } else if (Objects.equals(adType, "fullscreen")){
                if (draw <=33) {
                    adGrade = DGAdCacheGroupGrade.High;
                } else if (draw <= 66){
                    adGrade = DGAdCacheGroupGrade.Middle;
                } else if (draw <= 99){
                    adGrade = DGAdCacheGroupGrade.Low;
                }
            }

            if (adGrade == DGAdCacheGroupGrade.High) {
                Log.w("NewAdEvent","广告类型：" +adType + " High");
            }
            if (adGrade == DGAdCacheGroupGrade.Middle) {
                Log.w("NewAdEvent","广告类型：" +adType + " Middle");
            }
            if (adGrade == DGAdCacheGroupGrade.Low) {
                Log.w("NewAdEvent","广告类型：" +adType + " Low");
            }
        }

        // Counting compares against DGAdConfig's string for each type; an adType matching neither
        // changes no count.
        if (Objects.equals(adType, DGAdConfig.adTypeToString(DGAdType.Interstitial))) {
            int allFs = UserPrefs.getIntegerForKey(kAllFsCount, 0) + 1;
            UserPrefs.setIntegerForKey(kAllFsCount, allFs);
            // A High impression raises both the high and middle counts, so middle means Middle or
            // better; Low raises only the total.
            if (adGrade == DGAdCacheGroupGrade.High) {
                int highFs = UserPrefs.getIntegerForKey(kHighFsCount, 0) + 1;
                UserPrefs.setIntegerForKey(kHighFsCount, highFs);
                int middleFs = UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + 1;
                UserPrefs.setIntegerForKey(kMiddleFsCount, middleFs);
            } else if (adGrade == DGAdCacheGroupGrade.Middle) {
                int middleFs = UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + 1;
                UserPrefs.setIntegerForKey(kMiddleFsCount, middleFs);
            }
        } else if (Objects.equals(adType, DGAdConfig.adTypeToString(DGAdType.RewardedVideo))) {
            int allRv = UserPrefs.getIntegerForKey(kAllRvCount, 0) + 1;
            UserPrefs.setIntegerForKey(kAllRvCount, allRv);
            if (adGrade == DGAdCacheGroupGrade.High) {
                int highRv = UserPrefs.getIntegerForKey(kHighRvCount, 0) + 1;
                UserPrefs.setIntegerForKey(kHighRvCount, highRv);
                int middleRv = UserPrefs.getIntegerForKey(kMiddleRvCount, 0) + 1;
                UserPrefs.setIntegerForKey(kMiddleRvCount, middleRv);
            } else if (adGrade == DGAdCacheGroupGrade.Middle) {
                int middleRv = UserPrefs.getIntegerForKey(kMiddleRvCount, 0) + 1;
                UserPrefs.setIntegerForKey(kMiddleRvCount, middleRv);
            }
        }
    }

    public static void addAdRevenues(int day, double revenue) {
        // Only days up to the last BuyTop.staTop entry are recorded; later days add nothing.
        if (day <= BuyTop.staTop[BuyTop.staTop.length - 1]) {

            // add temporary adrevenue
            // for trigger Ad_Top
            try {
                // Sends this single payment at once as a dayN_revenue event; the accumulated sum
                // goes out later through checkDayX.
                String event = String.format(Locale.US, "day%d_revenue", day);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("value", revenue);
                jsonObject.put("currency", "CNY");
                DGSta.getInstance().sendEvent(event, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (DDJni.isTestOn("")) {
                Log.w("TopRevenueEvent", "ad revenue: " + revenue);
            }

            {
                // checkDayX runs before adding, so a day change is reported with the total as it
                // stood, and only then does this payment join it.
                checkDayX();
                double totalRevenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);
                totalRevenues = totalRevenues + revenue;
                UserPrefs.setDoubleForKey(kTopRevenues, totalRevenues);
            }
        }
    }

    /**
     * days is the 1-based install day and totalDays the count of days with an open; StaDefine uses
     * both to update its event switch.
     */
    public static void checkEventSwitch(int days, int totalDays) {
        if (DDJni.isTestOn("")) {
            Log.w("NewAdEvent","安装天数: "+ days + " 累计天数："+ totalDays);
        }
        StaDefine.updateEventSwitch(days, totalDays);
    }

    /**
     * Reports the accumulated top revenue when the total day count changes
     */
    public static void checkDayX() {
        // kTopDays starts at 0, so the first call always sees a change and records the current
        // total days.
        int top_days = UserPrefs.getIntegerForKey(kTopDays, 0);
        double top_revenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);

        // Each getAppTotalDays call rewrites the last-open time; later calls here see the time the
        // first one stored, so they do not count again.
        if (top_days != UnitySta.getAppTotalDays()) {
            int last_days = UnitySta.getAppTotalDays();
            // The event carries the accumulated kTopRevenues under the current total-day count,
            // and is sent only when Ad_Top is on, the total is positive and the day is within
            // BuyTop.staTop.
            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0
                && top_revenues > 0 && UnitySta.getAppTotalDays() <= BuyTop.staTop[BuyTop.staTop.length - 1]) {
                if (DDJni.isTestOn("")) {
                    Log.w("TopRevenueEvent",String.format(Locale.US, "day%d revenues: %f",
                            last_days, top_revenues));
                }
                try {
                    String event = String.format(Locale.US, "day%d_revenue", last_days);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", top_revenues);
                    jsonObject.put("currency", "CNY");
                    DGSta.getInstance().sendEvent(event, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stored even when no event is sent, so each day change is handled once.
            UserPrefs.setIntegerForKey(kTopDays, last_days);
        }
    }

    /**
     * Passes the three counters to BuyAdCount, which decides which events to send, then lets it
     * update its own saved data.
     */
    public static void checkNewAdEvent(int high, int middle, int fs) {
        if (DDJni.isTestOn("")) {
            Log.w("NewAdEvent","高级广告："+ high
                    + " 中级广告："+ middle
                    + " 插屏广告/混合广告：" + fs);
        }

        // 显示广告-通知归因SDK
        BuyAdCount.getInstance().checkEvent(high, middle, fs);

        BuyAdCount.getInstance().updateNewAdEventData();
    }

    public static void checkTopEvent(int totalDays) {
        // In test mode a non-zero testLtv replaces the stored total, scaled by 0.001.
        double totalRevenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        if (DDJni.isTestOn("")) {
            if (UnitySta.testLtv != 0) {
                totalRevenues = UnitySta.testLtv * 0.001;
            }
        }

        // A zero total skips BuyTop entirely, so nothing is checked before the first recorded
        // revenue.
        if (totalRevenues != 0) {
            BuyTop.getInstance().checkEvent(totalDays, totalRevenues);
            BuyTop.getInstance().updateTopList();
        }
    }

    public static void checkAdRevenueEvent() {
        // The stored total is scaled by 0.01 here while checkExtendsEvent scales it by 10; e.g. a
        // stored 2.0 gives 0.02 here and 20 there.
        double adRevenues = UnitySta.getAdRevenue() * 0.01;
        if (DDJni.isTestOn("")) {
            if (UnitySta.testLtv != 0) {
                adRevenues = UnitySta.testLtv * 0.001;
            }
            Log.w("BuyAdRevenue","累计收入: "+ adRevenues
                    + " 累计插屏：" + UnitySta.getFsAdCount());
        }

        // Zero revenue skips BuyAdRevenue even if the interstitial count has grown.
        if (adRevenues != 0) {
            BuyAdRevenue.getInstance().checkEvent(adRevenues, UnitySta.getFsAdCount());
            BuyAdRevenue.getInstance().updateAdRevenueList();
        }
    }

    public static void checkExtendsEvent(double ecpm) {
        double adRevenues = (UnitySta.getAdRevenue() * 10);

        // e.g. a price of 500 becomes 5; onResume passes 0, which gives 0.
        double scaledEcpm = ecpm * 0.01;
        if (DDJni.isTestOn("")) {
            if (UnitySta.testEcpm != 0) {
                scaledEcpm = UnitySta.testEcpm;
            }

            if (UnitySta.testLtv != 0) {
                adRevenues = UnitySta.testLtv;
            }

            Log.w("BuyExtends","插屏&视频: "+ UnitySta.getAllAdCount()
                    + " 胜利次数：" + UnityGame.getVictoryCount()
                    + " ltv："+ adRevenues
                    + " ecpm: "+ scaledEcpm);
        }

        // BuyExtends is called even when revenue is zero, and also receives the combined ad count
        // and the victory count.
        BuyExtends.getInstance().checkEvent(UnitySta.getAllAdCount(),
                UnityGame.getVictoryCount(),
                adRevenues, scaledEcpm);
        BuyExtends.getInstance().updateExtendsList();
    }

    /**
     * Sends ltv revenue events; banner prices are sent in pairs
     */
    public static void ltvEvent(ADSupport.AdInfo info) {
        // Price is scaled by 0.01; e.g. a price of 120 gives 1.2.
        double price = info.getPrice() * 0.01;
        String currency = info.getCurrency();

        if (info.isBanner()) {
            double storedPrice = UserPrefs.getDoubleForKey(kLtvBannerPrice, 0);
            // Banner prices wait for a second banner, with a stored 0 meaning none is waiting.
            // Example: a 1.2 banner is stored and nothing sent; a following 0.8 banner clears the
            // store and sends 2.0.
            boolean needSend = storedPrice != 0;
            if (DDJni.isTestOn("")) {
                Log.w("LtvEvent","needSend: " + needSend + " price: " + price);
            }

            if (!needSend) {
                UserPrefs.setDoubleForKey(kLtvBannerPrice, price);
                return;
            } else {
                UserPrefs.setDoubleForKey(kLtvBannerPrice, 0);
                price += storedPrice;
            }
        }

        ArrayList<String> tokens = new ArrayList<>();

        // Within the first 7 elapsed days both ltv7 and ltv14 are sent, from day 7 to 13 only
        // ltv14, and from day 14 on the list is empty and nothing goes out.
        if (UnitySta.getAppOpenDays() < 7) {
            tokens.add("ltv7");
        }
        if (UnitySta.getAppOpenDays() < 14) {
            tokens.add("ltv14");
        }
        sendLtvEvent(tokens, price, currency);
    }

    public static void sendLtvEvent(ArrayList<String> tokens, double price, String currency) {
        if (tokens == null || tokens.isEmpty()) {
            return;
        }

        // Each token gets half the price, e.g. 2.0 sends 1.0 to ltv7 and 1.0 to ltv14.
        for (String key : tokens) {
            String token = DGAdUtils.getMetaData(Utils.getContext(), "com.melteno.adjust.event." + key);
            // A key without manifest meta-data is skipped silently.
            if (token == null || token.isEmpty()) {
                continue;
            }

            if (DDJni.isTestOn("")) {
                Log.w("LtvEvent","sendLtvEvent: " + key + " " + price*0.5);
            }

            UnityAdjust.adjustTrackEventRevenue(token,0.5 * price,currency,null);
        }
    }

    public static void setTestEcpm(double ecpm) {
        UnitySta.testEcpm = ecpm;
    }

    public static void setTestLtv(double ltv) {
        UnitySta.testLtv = ltv;
    }

    /**
     * Bit flags for the newbie features; a mask holds any mix and each is tested with & against
     * getValue.
     */
    enum NewbieFunc {
        None(0L),
        Ad_All(1L << 0L),
        Ad_NewSta(1L << 1L),
        Ad_Ltv(1L << 2L),
        Ad_Revenue(1L << 3L),
        Ad_Extends(1L << 4L),
        Ad_Top(1L << 5L);
        private final long mValue;

        NewbieFunc(final long value) {
            this.mValue = value;
        }

        public long getValue() {
            return mValue;
        }

        /**
         * Returns all six feature bits, 63, whichever constant it is called on; onAppOpen calls it
         * on None.
         */
        public long getAllType() {
            return (Ad_All.getValue() | Ad_NewSta.getValue() | Ad_Ltv.getValue()
                    | Ad_Top.getValue()| Ad_Revenue.getValue() | Ad_Extends.getValue());
        }
    }

    /**
     * Gets each ad and purchase callback passed through by the static on* methods, with the tag
     * handed along unchanged.
     */
    public interface Listener {
        void onAdImpression(ADSupport.AdInfo info, String tag);

        void onAdRewarded(ADSupport.AdInfo info, String tag);

        void onRevenuePaid(ADSupport.AdInfo info, String tag);

        void onAdDidClick(ADSupport.AdInfo info, String tag);

        void onAdDidDismiss(ADSupport.AdInfo info, String tag);

        void onIapStartPurchase(String skuId, IUnitySkuDetails skuDetails);

        void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

        void onIabPurchaseFailed(String skuId, IUnitySkuDetails skuDetails, String errorMessage);
    }

    /**
     * Callbacks for event send outcomes, stored and returned through setEventListener and
     * getEventListener.
     */
    public interface EventListener {

        void onEventDidSend(String eventName);

        void onEventSendDidFail(String eventName, String errorMessage);
    }
}
