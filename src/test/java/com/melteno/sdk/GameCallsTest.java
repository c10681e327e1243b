/*
 * Checks the calls the game makes into the Java side, after consent and with a plain Activity
 * handed to Utils. These are purchase reporting through UnitySta, the clipboard, manifest and
 * local-config lookups, the settings screen, the exception classes, TA and AppLog event
 * forwarding, and the offline dialog. fromGame builds the objects the game would pass in, taEvents
 * reads back ThinkingData's events by name prefix, and network flips the shadow connectivity state
 * and broadcasts the change.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.bytedance.applog.AppLog;
import com.cocos2d.melteno.template.Utils;
import com.ixnotia.android.ReConnectDialog;
import com.ixnotia.android.unity.GlobalApplication;
import com.zenbevio.melteno.AppException;
import com.zenbevio.melteno.ExceptionHandler;
import com.zenbevio.melteno.LocalConfig;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UnitySystem;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J18's reporting (the purchase forwarders) and J19 (the utilities the game calls), after consent
 * on the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private GlobalApplication app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The activity is built after consent and given to Utils. goSettings starts its intent
        // from that activity, as the assert on shadowOf(activity) shows.
        app = ReportTestSupport.startAfterConsent();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity); // as the game screen does
    }

    /** An object the game hands over (in C#, a proxy of the Java interface): getters answer from values. */
    @SuppressWarnings("unchecked")
    private static <T> T fromGame(Class<T> type, Object... values) {
        // Pairs values as name, answer, name, answer, and a trailing odd value is ignored. Any
        // method not named, including equals and hashCode, answers null, so a method with a
        // primitive return would throw on unboxing.
        Map<String, Object> answers = new HashMap<>();
        for (int i = 0; i + 1 < values.length; i += 2) {
            answers.put((String) values[i], values[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> answers.get(m.getName()));
    }

    /** The ThinkingData events whose name starts with prefix, their properties. */
    private static List<JSONObject> taEvents(String prefix) {
        List<JSONObject> events = new ArrayList<>();
        // Keeps recording order. An event with no properties object adds null.
        for (JSONObject event : ThinkingAnalyticsSDK.getInstance().getEvents()) {
            if (event.optString("event").startsWith(prefix)) events.add(event.optJSONObject("properties"));
        }
        return events;
    }

    @Test
    public void purchasesReachThinkingDataAndAdjust() throws Exception {
        // 4990000 micros is 4.99 in the currency, the pay_amount that both the start and success
        // events must carry.
        IUnitySkuDetails coins = fromGame(IUnitySkuDetails.class,
                "getPriceAmountMicros", 4990000L, "getPriceCurrencyCode", "CNY");
        // The order matters because the events are read back by index: start then success for the
        // first purchase, then start then failure for a second attempt.
        UnitySta.onIapStartPurchase("coins_100", coins);
        UnitySta.onIapPurchaseEvent(fromGame(IUnityPurchase.class, "getSku", "coins_100", "getOrderId", "order-1"), coins);
        UnitySta.onIapStartPurchase("coins_100", coins);
        UnitySta.onIabPurchaseFailed("coins_100", coins, "cancelled");
        // Polled until all four recharge events are on record.
        ReportTestSupport.waitFor(() -> taEvents("recharge").size() == 4);

        List<JSONObject> recharge = taEvents("recharge");
        JSONObject start = recharge.get(0), success = recharge.get(1), again = recharge.get(2), fail = recharge.get(3);
        assertEquals("coins_100", start.optString("pay_reason"));
        assertEquals("CNY", start.optString("pay_type"));
        assertEquals(4.99, start.optDouble("pay_amount"), 0);
        // Only the first attempt is a first pay. The later start and its failure report false once
        // a success is on record.
        assertTrue(start.optBoolean("is_first_pay") && success.optBoolean("is_first_pay"));
        // A transaction id ends in -coins_100 and stays the same between an attempt's start and
        // its result. A new start gets a new id.
        assertTrue(start.optString("transaction_id").endsWith("-coins_100"));
        assertEquals(start.optString("transaction_id"), success.optString("transaction_id"));
        assertEquals(4.99, success.optDouble("pay_amount"), 0);
        assertFalse(again.optBoolean("is_first_pay") || fail.optBoolean("is_first_pay"));
        assertNotEquals(start.optString("transaction_id"), fail.optString("transaction_id"));
        assertEquals(again.optString("transaction_id"), fail.optString("transaction_id"));
        // total_revenue counts only the success; the failed attempt adds nothing.
        assertEquals(4.99, ThinkingAnalyticsSDK.getInstance().getUserProperties().optDouble("total_revenue"), 0);

        // Adjust gets the revenue under the manifest's iap_revenue event.
        ReportTestSupport.waitFor(() -> ReportTestSupport.find("POST https://app.adjust.com/event") != null);
        String event = ReportTestSupport.find("POST https://app.adjust.com/event");
        // The event token is the manifest's iap_revenue mapping, which utilitiesAnswerTheGame
        // reads through LocalConfig.getAdjustEventToken.
        assertTrue(event, event.contains("event_token=d415f3") && event.contains("revenue=4.99") && event.contains("currency=CNY"));
    }

    @Test
    public void utilitiesAnswerTheGame() {
        assertTrue(UnitySystem.copyTextToClipboard("room 42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the manifest's meta-data and the bundled localconfig.json
        assertEquals("toutiao", LocalConfig.getString("TRACKING_CHANNEL"));
        assertEquals("d415f3", LocalConfig.getAdjustEventToken("iap_revenue"));
        assertFalse(LocalConfig.getTestConfigValue("log"));

        Permissions.goSettings();
        // Idling lets any main-looper work from goSettings run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The message is JSON with msg and trace keys, in that order.
        assertEquals("{\"msg\":\"boom\",\"trace\":\"at Game.cs:1\"}", new AppException("boom", "at Game.cs:1").getMessage());
        List<Throwable> chained = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The collector is installed before ExceptionHandler is built, so it is the default
        // handler the crash must be handed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        RuntimeException crash = new RuntimeException("crash");
        new ExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restored before the assert, so a failed assert does not leave the collector installed
        // for later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(crash, chained.get(0));
    }

    @Test
    public void theGamesEventsReachThinkingDataAndAppLog() throws Exception {
        TA.track("level_up", "{\"level\":3}");
        TA.track("daily_login", "{}");
        // A body that is not valid JSON drops the event instead of sending it without properties.
        TA.track("broken", "{level");
        // After userSet, userAdd and userUnset, coins ends at 1 + 5 = 6 and nick is gone.
        TA.userSet("{\"nick\":\"ann\",\"coins\":1}");
        TA.userAdd("{\"coins\":5}");
        TA.userUnset("[\"nick\"]");
        assertEquals(3, taEvents("level_up").get(0).optInt("level"));
        assertFalse(taEvents("daily_login").get(0).has("level"));
        assertTrue(taEvents("broken").isEmpty());
        JSONObject user = ThinkingAnalyticsSDK.getInstance().getUserProperties();
        assertEquals(6, user.optInt("coins"));
        assertFalse(user.has("nick"));

        RangersUtils.onEvent("level_up", "{\"level\":3}");
        RangersUtils.onEvent("tap", "{}"); // no properties: not sent
        // Because tap was not sent, the last two AppLog events are the level_up and this update,
        // each with its level in params.
        RangersUtils.onEventUpdateLevel(4);
        List<JSONObject> appLog = AppLog.getEvents();
        JSONObject level = appLog.get(appLog.size() - 2), update = appLog.get(appLog.size() - 1);
        assertEquals("level_up", level.optString("event"));
        assertEquals(3, level.getJSONObject("params").getInt("level"));
        assertEquals(4, update.getJSONObject("params").getInt("level"));
    }

    @Test
    public void theOfflineDialogShowsWhileTheNetworkIsDownAndRetries() {
        // init takes the activity to watch from. The dialog is then fetched for the same activity.
        ReConnectUtils.getInstance().init(activity);
        ReConnectDialog dialog = ReConnectDialog.getInstance(activity);
        assertFalse(dialog.isShowing());

        network(false);
        assertTrue(dialog.isShowing());
        // Retry while still offline: it closes, and a second later it is back.
        dialog.findViewById(com.ixnotia.platforms.supports.R.id.tv_commit).performClick();
        assertFalse(dialog.isShowing());
        // After one second of looper time the dialog is back, because the network is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());

        network(true);
        assertFalse(dialog.isShowing());
    }

    /** The device's network goes down or up, and the device announces it. */
    private void network(boolean connected) {
        // Replaces the shadow's active network, with both the state and the isConnected flag
        // following connected. It then broadcasts CONNECTIVITY_ACTION and idles the looper, so
        // receivers have run before the caller checks the dialog.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
