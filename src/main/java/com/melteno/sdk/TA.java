/*
 * Wraps one ThinkingAnalytics SDK instance behind static calls that take JSON strings, parse them
 * and pass the work to the SDK through Utils.run. A sampling decision made once per install in
 * isOn, and kept in UserPrefs, gates most entry points. init builds the shared instance only when
 * that decision is on and both the app id and the server URL meta-data are present. Session time
 * is stored in milliseconds in UserPrefs, fed by activity resume/pause callbacks and by each
 * tracked event, and handed to the SDK as super properties in seconds. Attribution results become
 * user properties, and ad impressions and revenue become ad_show events.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.AdjustAttribution;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TA {
    /**
     * Meta-data keys that init(Context) passes to DGAdUtils.getMetaData; the first two must both
     * resolve to non-empty values or no SDK instance is created.
     */
    public final static String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public final static String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public final static String THINKING_DATA_SERVER_PLATFORM = "com.melteno.thinkingdata.platform";

    /**
     * Null until the private init runs; isInitialized and every guarded call use this null check
     * as the readiness test.
     */
    private static ThinkingAnalyticsSDK sInstance;
    /**
     * Set once auto-tracking has been registered, so enableAutoTrack does not register a second
     * listener when it is reached from both init and userEnable.
     */
    private static boolean sIsAutoTracked;

    /**
     * Marks that the one-time sampling roll in isOn has already happened on this install.
     */
    private static final String kTA_RAND = "TA_RAND";
    /**
     * Holds an explicit user choice from userEnable, or false when the sampling roll excluded this
     * install.
     */
    private static final String kTA_USER_ENABLED = "TA_USER_ENABLED";

    /**
     * Three states: null means not yet decided this process; otherwise it caches the result of
     * isOn or the value last given to userEnable.
     */
    private static Boolean sIsOn;

    //当前session总时长
    private static final String kSessionTime = "current_session_time";
    //当前session的上个事件的总时长
    private static final String kLastEventSessionTime = "last_event_session_time";

    /**
     * A stored user choice wins. Otherwise the first run rolls once: with a rate of 30,
     * nextInt(100) gives 0..99, and only 0..29 keep tracking on, so about 30% of installs stay on.
     * A rate of exactly 100 skips the roll. A losing roll is saved as false, so later launches
     * return false from the stored choice. A winning roll saves nothing but TA_RAND, so later
     * launches reach the final assignment to true.
     */
    public static synchronized boolean isOn() {
        if (sIsOn == null) {
            if (UserPrefs.contains(kTA_USER_ENABLED)) {
                sIsOn = isUserEnabled();
            } else {
                if ( !UserPrefs.contains(kTA_RAND)) {
                    // TA_RAND is written before the roll, so the roll cannot happen again on this
                    // install, even if the process dies right after.
                    UserPrefs.setBoolForKey(kTA_RAND, true);
                    float rate = AppConfig.getTARate(Utils.getContext());
                    if (rate != 100) {
                        if (!(new Random().nextInt(100) < rate)) {
                            sIsOn = false;
                            UserPrefs.setBoolForKey(kTA_USER_ENABLED, false);
                            return sIsOn;
                        }
                    }
                }
                sIsOn = true;
            }

        }
        return sIsOn;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Returns an empty string, never null, when the SDK is not ready or has no id.
     */
    public static String getDeviceId() {
        if (sInstance != null) {
            String deviceId = sInstance.getDeviceId();
            if (deviceId != null) return deviceId;
        }
        return "";
    }

    public static String getDistinctId() {
        if (sInstance != null) {
            String distinctId = sInstance.getDistinctId();
            if (distinctId != null) return distinctId;
        }
        return "";
    }

    /**
     * Returns null before init, unlike the id getters, so callers must check it.
     */
    public static JSONObject getSuperProperties() {
        if (sInstance != null) {
            return sInstance.getSuperProperties();
        }
        return null;
    }

    public static void clearSuperProperties() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null)
                    sInstance.clearSuperProperties();
            }
        });
    }

    public static void unsetSuperProperty(final String key) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !TextUtils.isEmpty(key))
                    sInstance.unsetSuperProperty(key);
            }
        });
    }

    public static TDPresetProperties getPresetProperties() {
        if (sInstance != null)
            return sInstance.getPresetProperties();
        return null;
    }

    /**
     * Milliseconds, kept in UserPrefs so the total survives restarts; the SDK only ever sees the
     * value divided by 1000.
     */
    public static long getSessionTime() {
        return UserPrefs.getLongForKey(kSessionTime, 0);
    }

    public static long getLastEventSessionTime() {
        return UserPrefs.getLongForKey(kLastEventSessionTime, 0);
    }

    /**
     * Persists the millisecond value and, when the SDK is ready, pushes it as a super property in
     * whole seconds; for example, 65432 ms is sent as 65. Before init, only the stored value
     * changes.
     */
    public static void setSessionTime(long value) {
        UserPrefs.setLongForKey(kSessionTime, value);
        if (sInstance != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put(kSessionTime, value / 1000);
                sInstance.setSuperProperties(properties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same as setSessionTime, but for the time since the last tracked event; callers reset it to 0
     * after each event so it restarts from there.
     */
    public static void setLastEventSessionTime(long value) {
        UserPrefs.setLongForKey(kLastEventSessionTime, value);
        if (sInstance != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put(kLastEventSessionTime, value / 1000);
                sInstance.setSuperProperties(properties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * System.nanoTime baseline from the last resume or the last counted update. 0 means no resume
     * has been seen, and then nothing is added. nanoTime is used so wall-clock changes do not
     * distort durations.
     */
    private static long sLastTimeNanos;

    // 实时更新Session时长
    public static void updateSessionTime() {
        // Nothing is counted until onActivityResumed has set a baseline.
        if (sLastTimeNanos == 0) {
            return;
        }
        long currentTimeNanos = System.nanoTime();
        long subTimeNanos = currentTimeNanos - sLastTimeNanos;
        long subTimeMills = TimeUnit.MILLISECONDS.convert(subTimeNanos, TimeUnit.NANOSECONDS);
        // Gaps under one second are not counted, and the baseline is left as it was. A later call
        // therefore adds the whole elapsed time: calls 0.6 s and then 1.3 s after resume add
        // nothing and then 1300 ms.
        if (subTimeMills < 1000) {
            return;
        }
        // Both counters grow by the same delta. Only the last-event counter is reset by tracking,
        // so the session total keeps growing across events.
        setSessionTime(getSessionTime() + subTimeMills);
        setLastEventSessionTime(getLastEventSessionTime() + subTimeMills);
        // The baseline moves only after time has been added, so no interval is counted twice.
        sLastTimeNanos = currentTimeNanos;
    }

    /**
     * Returns at once if already initialized. The lifecycle callbacks are registered before the
     * isOn check, and only for an Application context, so session time is collected even while
     * tracking is off.
     */
    public static void init(Context context) {
        if (isInitialized()) return;
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    // Pausing folds foreground time into the counters. Resuming resets the
                    // baseline, so time spent in the background is not counted.
                    updateSessionTime();
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sLastTimeNanos = System.nanoTime();
                }
            });
        }
        if (!isOn()) {
            return;
        }

        String appId = DGAdUtils.getMetaData(context, THINKING_DATA_APP_ID);
        String url = DGAdUtils.getMetaData(context, THINKING_DATA_SERVER_URL);
        String platform = DGAdUtils.getMetaData(context, THINKING_DATA_SERVER_PLATFORM);
        // Both values must be non-empty; otherwise the SDK is never built and every call gated on
        // sInstance does nothing.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)) {
            init(context, appId, url, platform);
        }
    }

    /**
     * Assumes isOn is true and the SDK is not yet initialized. It builds the shared instance, then
     * sets the startup super properties, then calibrates time, then enables auto-tracking.
     */
    private static void init(Context context, String appId, String url, String platform) {
        TDConfig config = TDConfig.getInstance(context, appId, url);
        // The "debug" test flag switches the SDK to its debug mode and turns on its track log.
        if (DDJni.isTestOn("debug")) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
        sInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        String countryCode = UnitySta.getCountryCode();
        // Ad ids stored as super properties are cleared at startup, so events in this run do not
        // carry an ad id from an earlier run until trackAdImpression or trackAdRevenue sets new
        // ones.
        sInstance.unsetSuperProperty("last_ad_id");
        sInstance.unsetSuperProperty("playing_ad_id");
        JSONObject properties = new JSONObject();
        try {
            // If the package lookup fails, the shared catch skips version_code and platform, but
            // init carries on with the remaining properties.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            properties.put("version_code", pkgInfo.versionCode);
            if (!TextUtils.isEmpty(platform)) {
                properties.put("platform", platform);
            } else {
                // A missing platform throws in test builds, so the misconfiguration is seen; other
                // builds only log it and init goes on.
                if (DDJni.isTestOn("")) {
                    // This RuntimeException is not one of the caught types, so it leaves init.
                    // sInstance is already set by then, but the startup super properties, time
                    // calibration and auto-tracking are skipped.
                    throw new RuntimeException("未配置:" + THINKING_DATA_SERVER_PLATFORM);
                } else {
                    Log.e("TA", "未配置:" + THINKING_DATA_SERVER_PLATFORM);
                }
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
        }
        try {
            properties.put("daily_open_times", UnitySta.getAppOpenTimesDaily());
            // Session values come from UserPrefs, so the first events after a restart carry totals
            // from earlier runs, in seconds.
            properties.put(kSessionTime, getSessionTime() / 1000);
            properties.put(kLastEventSessionTime, getLastEventSessionTime() / 1000);
            if (!TextUtils.isEmpty(countryCode)) {
                properties.put("country_code", countryCode);
            }
        } catch (JSONException e) {

        }
        sInstance.setSuperProperties(properties);
        // Asks the SDK to calibrate event time against this NTP host.
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        enableAutoTrack();
    }

    /**
     * Needs an initialized SDK and isOn; the flag makes later calls no-ops. Only install, app-end
     * and crash events are auto-tracked.
     */
    public static void enableAutoTrack() {
        if (!sIsAutoTracked && isInitialized() && isOn()) {
            sIsAutoTracked = true;
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            sInstance.enableAutoTrack(eventTypeList, new ThinkingAnalyticsSDK.AutoTrackEventListener(){

                @Override
                public JSONObject eventCallback(ThinkingAnalyticsSDK.AutoTrackEventType eventType, JSONObject properties) {
                    // 组装自定义属性
                    try {
                        // Each auto-tracked event gets fresh session values, and the
                        // since-last-event counter restarts, just as with manual events. Returning
                        // null on an exception hands null back to the SDK in place of the
                        // properties.
                        updateSessionTime();
                        properties.put(kSessionTime, getSessionTime() / 1000);
                        properties.put(kLastEventSessionTime, getLastEventSessionTime() / 1000);
                        setLastEventSessionTime(0);
                        return properties;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                }
            });
        }
    }

    public static void disableAutoTrack() {
    }

    /**
     * Defaults to true when no choice is stored; isOn reads this only when the key exists.
     */
    public static boolean isUserEnabled() {
        return UserPrefs.getBoolForKey(kTA_USER_ENABLED, true);
    }

    /**
     * Updates the cache and the stored choice together. Enabling reuses init(Context), which
     * returns early if already initialized. The following enableAutoTrack call does nothing if
     * auto-tracking is already on. Disabling leaves sInstance in place, but the isOn checks in the
     * public wrappers stop new calls from reaching it.
     */
    public static void userEnable(final boolean enable) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                sIsOn = enable;
                UserPrefs.setBoolForKey(kTA_USER_ENABLED, enable);
                if (sIsOn) {
                    init(Utils.getContext());
                    enableAutoTrack();
                } else {
                    disableAutoTrack();
                }
            }
        });
    }

    public static void logout() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // The Adjust session parameter is removed even when the SDK was never initialized.
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
                if (sInstance != null)
                    sInstance.logout();
            }
        });
    }

    public static void userDelete() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null)
                    sInstance.user_delete();
            }
        });
    }

    public static void login(final String accountId) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // The Adjust parameter is added before the checks, so it is set even when
                // accountId is empty or the SDK is missing; only the SDK login needs both.
                UnityAdjust.addSessionCallbackParameter("ta_account_id", accountId);
                if (sInstance != null && !TextUtils.isEmpty(accountId))
                    sInstance.login(accountId);
            }
        });
    }

    /**
     * Runs inside Utils.run. Session time is folded in before tracking, so the super properties
     * sent with this event are current. The since-last-event counter is reset only afterwards, so
     * it measures the gap up to this event.
     */
    public static void _track(final String event, final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    if (properties != null) {
                        sInstance.track(event, properties);
                    } else {
                        sInstance.track(event);
                    }
                    setLastEventSessionTime(0);
                }
            }
        });

    }

    /**
     * Same session bookkeeping as _track, with properties, possibly null, wrapped in the SDK's
     * first-event type.
     */
    public static void _trackFirstEvent(final String event, final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDFirstEvent(event, properties));
                    setLastEventSessionTime(0);
                }
            }
        });
    }
    /**
     * Same as _trackFirstEvent, but eventId is passed on so the SDK can identify an existing event
     * to update.
     */
    public static void _trackUpdatableEvent(final String event, final JSONObject properties, final String eventId) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDUpdatableEvent(event, properties, eventId));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    /**
     * Same as _trackUpdatableEvent, using the SDK's overwritable event type.
     */
    public static void _trackOverWritableEvent(final String event, final JSONObject properties, final String eventId) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    updateSessionTime();
                    sInstance.track(new TDOverWritableEvent(event, properties, eventId));
                    setLastEventSessionTime(0);
                }
            }
        });
    }

    /**
     * Null properties are ignored.
     */
    public static void _setSuperProperties(final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null) {
                    sInstance.setSuperProperties(properties);
                }
            }
        });
    }

    /**
     * This and the other _user* methods drop null input and calls made before init; they do not
     * check isOn themselves, so the public wrappers or callers must.
     */
    public static void _userSet(final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null ) {
                    sInstance.user_set(properties);
                }
            }
        });
    }

    public static void _userSetOnce(final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null ) {
                    sInstance.user_setOnce(properties);
                }
            }
        });
    }

    public static void _userAdd(final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null ) {
                    sInstance.user_add(properties);
                }
            }
        });
    }

    /**
     * Takes property names rather than a JSON object; the array reaches the SDK unchanged.
     */
    public static void _userUnset(final String[] properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null ) {
                    sInstance.user_unset(properties);
                }
            }
        });
    }

    public static void _userAppend(final JSONObject properties) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && properties != null ) {
                    sInstance.user_append(properties);
                }
            }
        });
    }

    /**
     * A string of two characters or fewer counts as no properties: "{}" sends the event with no
     * extra properties. Text that is not a valid JSON object throws JSONException, and the event
     * is dropped without a log.
     */
    public static void track(String event, String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _track(event, new JSONObject(properties));
            } catch (JSONException e) {
            }
        } else {
            _track(event, null);
        }
    }

    /**
     * Same parsing rules as track; bad JSON drops the event.
     */
    public static void trackFirstEvent(String event, String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _trackFirstEvent(event, new JSONObject(properties));
            } catch (JSONException e) {
            }
        } else {
            _trackFirstEvent(event, null);
        }
    }

    /**
     * Same parsing rules as track; eventId is passed through unchecked.
     */
    public static void trackUpdatableEvent(String event, String properties, String eventId) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _trackUpdatableEvent(event, new JSONObject(properties), eventId);
            } catch (JSONException e) {
            }
        } else {
            _trackUpdatableEvent(event, null, eventId);
        }
    }

    public static void trackOverWritableEvent(String event, String properties, String eventId) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _trackOverWritableEvent(event, new JSONObject(properties), eventId);
            } catch (JSONException e) {
            }
        } else {
            _trackOverWritableEvent(event, null, eventId);
        }
    }

    /**
     * Unlike the other wrappers, this does not check isOn; it relies on _setSuperProperties
     * needing an initialized SDK.
     */
    public static void setSuperProperties(String properties) {
        if (properties != null && properties.length() > 2) {
            try {
                _setSuperProperties(new JSONObject(properties));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Requires a JSON object of more than two characters; anything shorter, or anything invalid,
     * does nothing.
     */
    public static void userSet(String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _userSet(new JSONObject(properties));
            } catch (JSONException e) {
            }
        }
    }

    public static void userSetOnce(String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _userSetOnce(new JSONObject(properties));
            } catch (JSONException e) {
            }
        }
    }

    public static void userAdd(String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _userAdd(new JSONObject(properties));
            } catch (JSONException e) {
            }
        }
    }

    public static void userAppend(String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                _userAppend(new JSONObject(properties));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Expects a JSON array of property names, for example ["level","coins"]. "[]" is skipped by
     * the length check, and an array that yields no items sends nothing.
     */
    public static void userUnset(String properties) {
        if (!isOn()) return;
        if (properties != null && properties.length() > 2) {
            try {
                JSONArray array = new JSONArray(properties);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                if (!list.isEmpty()) {
                    _userUnset(list.toArray(new String[list.size()]));
                }
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Skips a repeated report: if the stored network equals the new one, nothing is sent. An empty
     * network is never stored, so such an attribution is sent on every call. Only non-empty fields
     * become user properties.
     */
    public static void trackAttribution(AdjustAttribution attribution) {
        if (!isInitialized()) return;
        if (!isOn()) return;
        String lastNetwork = UserPrefs.getStringForKey("attr_network", "");
        if (!TextUtils.isEmpty(lastNetwork)) {
            if (lastNetwork.equals(attribution.network)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(attribution.network)) {
            // The network is saved before the properties are sent, so a later identical
            // attribution is skipped.
            UserPrefs.setStringForKey("attr_network", attribution.network);
        }
        JSONObject properties = new JSONObject();
        try {
            if (!TextUtils.isEmpty(attribution.adid)) properties.put("adjust_id", attribution.adid);
            if (!TextUtils.isEmpty(attribution.network)) properties.put("ad_network", attribution.network);
            if (!TextUtils.isEmpty(attribution.adgroup)) properties.put("ad_group", attribution.adgroup);
            if (!TextUtils.isEmpty(attribution.creative)) properties.put("creative", attribution.creative);
        } catch (JSONException e) {
        }
        _userSet(properties);
    }

    /**
     * Same deduplication as trackAttribution, keyed on result instead of network. An empty result
     * is never stored, so such reports always go through.
     */
    public static void trackTrackingAttribution(TrackingAttribution attribution) {
        if (!isInitialized()) return;
        if (!isOn()) return;
        String lastRst = UserPrefs.getStringForKey("track_attr_result", "");
        if (!TextUtils.isEmpty(lastRst)) {
            if (lastRst.equals(attribution.result)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(attribution.result)) {
            UserPrefs.setStringForKey("track_attr_result", attribution.result);
        }
        JSONObject properties = new JSONObject();
        try {
            if (!TextUtils.isEmpty(attribution.result)) properties.put("track_result", attribution.result);
            if (!TextUtils.isEmpty(attribution.spreadurl)) properties.put("track_spreadurl", attribution.spreadurl);
            if (!TextUtils.isEmpty(attribution.spreadname)) properties.put("track_spreadname", attribution.spreadname);
            if (!TextUtils.isEmpty(attribution.channel)) properties.put("track_channel", attribution.channel);
            // A click time of 0 or less is treated as absent.
            if (attribution.clicktime > 0) properties.put("track_clicktime", attribution.clicktime);
            if (!TextUtils.isEmpty(attribution.ua)) properties.put("track_ua", attribution.ua);
            if (!TextUtils.isEmpty(attribution.uip)) properties.put("track_uip", attribution.uip);
            if (!TextUtils.isEmpty(attribution.planid)) properties.put("track_planid", attribution.planid);
            if (!TextUtils.isEmpty(attribution.groupid)) properties.put("track_groupid", attribution.groupid);
            if (!TextUtils.isEmpty(attribution.csite)) properties.put("track_csite", attribution.csite);
            if (!TextUtils.isEmpty(attribution.ctype)) properties.put("track_ctype", attribution.ctype);
            if (!TextUtils.isEmpty(attribution.creativeid)) properties.put("track_creativeid", attribution.creativeid);
            if (!TextUtils.isEmpty(attribution.subchannel)) properties.put("track_subchannel", attribution.subchannel);
            if (!TextUtils.isEmpty(attribution.planname)) properties.put("track_planname", attribution.planname);
            if (!TextUtils.isEmpty(attribution.groupname)) properties.put("track_groupname", attribution.groupname);
            if (!TextUtils.isEmpty(attribution.creativename)) properties.put("track_creativename", attribution.creativename);
            if (!TextUtils.isEmpty(attribution.vid)) properties.put("track_vid", attribution.vid);
            if (!TextUtils.isEmpty(attribution.accountid)) properties.put("track_accountid", attribution.accountid);
        } catch (JSONException e) {
        }
        _userSet(properties);
    }

    /**
     * Builds the shared ad event body. ad_position is present only when position is non-empty, and
     * it holds UnitySta.getTokenId(position) rather than the raw string.
     */
    public static JSONObject toAdJson(ADSupport.AdInfo adInfo, String position) {
        JSONObject event = new JSONObject();
        try {
            event.put("ad_id", adInfo.getTransactionId());
            event.put("ad_type", adInfo.getAdType());
            event.put("ad_platform", adInfo.getPlatform());
            event.put("ad_unit_id", adInfo.getNetworkPlacementId());
            if (!TextUtils.isEmpty(position)) {
                event.put("ad_position", UnitySta.getTokenId(position));
            }
        } catch (JSONException e) {
        }
        return event;
    }

    /**
     * The ad's transaction id is set as the last_ad_id and playing_ad_id super properties right
     * away, not inside Utils.run. This ad_show event and the events after it carry the id until it
     * is replaced or cleared at the next startup.
     */
    public static void trackAdImpression(ADSupport.AdInfo adInfo, String position) {
        if (!isInitialized()) return;
        if (!isOn()) return;
        JSONObject properties = new JSONObject();
        try {
            properties.put("last_ad_id", adInfo.getTransactionId());
            properties.put("playing_ad_id", adInfo.getTransactionId());
        } catch (JSONException e) {
        }
        sInstance.setSuperProperties(properties);
        _track("ad_show", toAdJson(adInfo, position));
    }

    /**
     * Uses the same super-property update as trackAdImpression and also sends an ad_show event,
     * with no ad_position and with ad_revenue set to the price times 0.001; a price of 2.5 gives
     * 0.0025.
     */
    public static void trackAdRevenue(ADSupport.AdInfo adInfo) {
        if (!isInitialized()) return;
        if (!isOn()) return;
        JSONObject properties = new JSONObject();
        try {
            properties.put("last_ad_id", adInfo.getTransactionId());
            properties.put("playing_ad_id", adInfo.getTransactionId());
        } catch (JSONException e) {
        }
        sInstance.setSuperProperties(properties);

        JSONObject event = toAdJson(adInfo,"");

        try {
            event.put("ad_revenue", adInfo.getPrice() * 0.001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _track("ad_show", event);
    }

    /**
     * Keeps four decimals, rounding toward zero: 0.00256789 becomes 0.0025 and -1.23456 becomes
     * -1.2345. BigDecimal.valueOf works from the double's shortest decimal form, so 0.1 stays
     * exactly 0.1.
     */
    public static BigDecimal toBigDecimal(double revenue) {
        return BigDecimal.valueOf(revenue).setScale(4, RoundingMode.DOWN);
    }

    /**
     * Changes the given object in place and returns it. Numeric values whose keys end in "time" or
     * "date" are read as Unix seconds and replaced by Date objects; for example, 1700000000
     * becomes new Date(1700000000000L). Strings, Dates and other types stay as they are.
     */
    public static JSONObject processDataType(JSONObject properties) {
        Iterator iterator = properties.keys();
        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = properties.get(key);
                if ((key.endsWith("time") || key.endsWith("date")) && !(value instanceof Date) && !(value instanceof String)) {
                    long dateTime = 0;
                    if (value instanceof Double) {
                        // A Double is truncated toward zero before scaling, so 12.9 seconds
                        // becomes 12000 ms.
                        dateTime = (long)properties.getDouble(key);
                    } else if (value instanceof Long) {
                        dateTime = properties.getLong(key);
                    } else if (value instanceof Integer) {
                        dateTime = properties.getInt(key);
                    } else {
                        continue;
                    }
                    // Replacing the value of a key that already exists keeps the same key set
                    // during the loop.
                    properties.put(key, new Date(dateTime * 1000L));
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, and later keys stay unconverted.
            e.printStackTrace();
        }
        return properties;
    }
}
