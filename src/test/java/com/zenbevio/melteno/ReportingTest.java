/*
 * Checks, under Robolectric, that ad impressions reported through UnitySta fire each threshold
 * event once and never again after a restart. It also checks that the top-revenue tracker fires
 * from the stored per-country config, that the A, B, C, X and Y event switches follow the two day
 * counts, and that the tracking events and the last foreground span survive a move to the next
 * day. setUp hands the Robolectric application to every SDK on the reporting path and registers a
 * listener that appends each sent event name to the sent list, which the assertions count.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cocos2d.melteno.template.UnityFirebase;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.sdk.TrackingUtils;
import com.melteno.sta.cn.DGSta;
import com.melteno.sta.core.Sta;
import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.sta.BuyAdCount;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J13: ad revenue reporting through UnitySta and its one-shot trackers; the day rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportingTest {
    /**
     * One day in milliseconds, 86,400,000, used to move stored open and activation times back by a
     * day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test and holds
     * only that test's sent events.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        DGAdUtils.setContext(app);
        // As GlobalApplication.initSdk does: DGSta gets day<N>_revenue.
        AppContext.getInstance().onCreate(new AppConfig(app, false, false));
        Sta.getInstance().onCreate(app);
        DGSta.getInstance().initialization(app, false);
        FGHelper.setContext(app);
        // The listener is set statically, so it is re-registered before each test and only the
        // current instance's list receives names.
        UnitySta.setEventListener(new UnitySta.EventListener() {
            @Override
            public void onEventDidSend(String eventName) {
                sent.add(eventName);
            }

            @Override
            public void onEventSendDidFail(String eventName, String errorMessage) {
            }
        });
    }

    /** An interstitial shown from the given cache grade, its price the eCPM in fen. */
    static ADSupport.AdInfo interstitial(DGAdCacheGroupGrade grade, double price) {
        // Wrapped in ADSupport.AdInfo because that is the type UnitySta's reporting methods take.
        // With price 50000 fen the eCPM is 500 yuan, which is 0.5 yuan for one impression.
        DGAdInfo info = new DGAdInfo();
        info.setmAdType(DGAdType.Interstitial);
        info.setmGrade(grade);
        info.setmPrice(price);
        return new ADSupport.AdInfo(info);
    }

    private static void show(ADSupport.AdInfo info) {
        // One shown ad is reported twice, once as an impression and once as paid revenue, as the
        // tests expect both counters to move.
        UnitySta.onAdImpressionEvent(info, "game");
        UnitySta.onRevenuePaid(info, "game");
    }

    @Test
    public void impressionsFireTheirThresholdEventsOnce() {
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, "{}"); // the top-revenue config is cached
        UnitySta.onAppOpen();
        UnitySta.setAdRevenueEnabled(true);
        // The logged-event list keeps events from earlier steps, so its size here marks where this
        // test's events begin.
        List<String> before = UnityFirebase.getLoggedEvents();
        for (int i = 0; i < 5; i++) {
            show(interstitial(DGAdCacheGroupGrade.High, 50000));
        }
        List<String> logged = UnityFirebase.getLoggedEvents().subList(before.size(), UnityFirebase.getLoggedEvents().size());
        // Five high-grade interstitials pass 1 and 5 for the a counters and 1 and 3 for the
        // high-grade ones, so each name must occur exactly once.
        for (String event : new String[]{"a1", "a5", "ha1", "ha3", "na5", "day1ha5", "day1a1", "day1a5"}) {
            // The event name is the assertion message, so a failure names the event that fired
            // zero or several times.
            assertEquals(event, 1, Collections.frequency(logged, event));
        }
        // Four is not a high-grade threshold, so the fourth impression must log nothing under that
        // name.
        assertFalse(logged.contains("ha4"));
        // BuyAdCount: high-grade 1/3/5, interstitials 3/5, the pair (2 high, 5 interstitials)
        for (String event : new String[]{"ahad1", "ahad3", "ahad5", "aafad3", "aafad5", "ahafad2_5", "anad3", "anad5"}) {
            assertEquals(event, 1, Collections.frequency(sent, event));
        }
        // BuyAdRevenue: 0.5 per impression reaches every xjr threshold at once, ajr2500 at the fifth
        assertEquals(1, Collections.frequency(sent, "xjr500"));
        assertEquals(1, Collections.frequency(sent, "ajr2500"));

        // A restart reloads the fired thresholds: nothing fires again.
        sent.clear();
        UnitySta.onAppOpen();
        // Counts of 5 are already past every threshold fired above, so after the reload nothing
        // may be sent again.
        BuyAdCount.getInstance().checkEvent(5, 5, 5);
        show(interstitial(DGAdCacheGroupGrade.High, 50000));
        assertFalse(sent.contains("ahad1") || sent.contains("ahad5") || sent.contains("xjr200"));
    }

    @Test
    public void topRevenueEventsFireOnceFromTheStoredConfig() throws Exception {
        // Thresholds under CN and day1: top35 at 0.5 and top16 at 0.05.
        JSONObject day1 = new JSONObject().put("top35", 0.5).put("top16", 0.05);
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, new JSONObject()
                .put("CN", new JSONObject().put("day1", day1)).toString());
        BuyTop.getInstance().init();
        StaDefine.updateEventSwitch(1, 1);
        // Revenues 0.1, 0.6 and 0.7 all pass 0.05, and 0.6 and 0.7 both pass 0.5, yet each top
        // event must be sent only once.
        BuyTop.getInstance().checkEvent(1, 0.1);
        BuyTop.getInstance().updateTopList();
        BuyTop.getInstance().checkEvent(1, 0.6);
        BuyTop.getInstance().checkEvent(1, 0.7);
        assertEquals(1, Collections.frequency(sent, "xsr11xsr16"));
        assertEquals(1, Collections.frequency(sent, "xsr11xsr35"));
        // day 2 of the total days turns the X switch off
        StaDefine.updateEventSwitch(2, 2);
        assertFalse(StaDefine.isEventXOn());
    }

    @Test
    public void eventSwitchesFollowInstallAndOpenDays() {
        // At (7, 1) all five switches are on. At (8, 2) A and X are off while B and Y stay on. At
        // (15, 8) B, C and Y are off as well.
        StaDefine.updateEventSwitch(7, 1);
        assertTrue(StaDefine.isEventAOn() && StaDefine.isEventBOn() && StaDefine.isEventCOn()
                && StaDefine.isEventXOn() && StaDefine.isEventYOn());
        StaDefine.updateEventSwitch(8, 2);
        assertTrue(!StaDefine.isEventAOn() && StaDefine.isEventBOn() && !StaDefine.isEventXOn() && StaDefine.isEventYOn());
        StaDefine.updateEventSwitch(15, 8);
        assertTrue(!StaDefine.isEventBOn() && !StaDefine.isEventCOn() && !StaDefine.isEventYOn());
        // BuyAdCount obeys them: with A and B off only the c* events may fire
        BuyAdCount.getInstance().init();
        StaDefine.updateEventSwitch(15, 3);
        // Counts of 10 pass every threshold, so only the switches decide which events appear.
        BuyAdCount.getInstance().checkEvent(10, 10, 10);
        assertEquals(java.util.Arrays.asList("chad3", "cnad5"), sortedCopy(sent));
    }

    /**
     * Sorting makes the comparison independent of the order in which the events were sent.
     */
    private static List<String> sortedCopy(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private static void startTracking() {
        // Exiting first lets init run again as on a fresh launch, after the oaid has been set.
        TrackingUtils.exitSdk();
        TrackingUtils.getInstance().setOaid("oaid-1"); // as the application hands it on
        TrackingUtils.getInstance().init(RuntimeEnvironment.getApplication());
        // the app config's reyun_events, as the game screen hands them on
        TrackingUtils.getInstance().jsonToMap("{\"event_xa10\":{\"event\":\"xa10\"},"
                + "\"event_xa12xa5\":{\"event\":\"xa12xa5\"},\"event_xa12xa10\":{\"event\":\"xa12xa10\"}}");
    }

    /**
     * Counts the recorded setEvent calls for one event key. Records build up across calls, so
     * callers compare against a count taken earlier.
     */
    private static int reyunEvents(String name) {
        int n = 0;
        for (JSONObject record : Tracking.getRecords()) {
            if ("setEvent".equals(record.optString("call")) && name.equals(record.optString("event"))) n++;
        }
        return n;
    }

    @Test
    public void countersAndAdCountEventsAcrossDays() {
        // Day 0: the 24 h event at 10 ads; 5 and 10 ads are kept for the 2-day event.
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, "{}");
        UnitySta.onAppOpen();
        startTracking();
        // These counts are baselines, so the assertions measure only what the following steps add.
        int xa10 = reyunEvents("event_xa10");
        for (int i = 0; i < 10; i++) {
            TrackingUtils.getInstance().setAdShow(interstitial(DGAdCacheGroupGrade.Middle, 100));
        }
        assertEquals(xa10 + 1, reyunEvents("event_xa10"));
        int xa12xa5 = reyunEvents("event_xa12xa5");
        int xa12xa10 = reyunEvents("event_xa12xa10");
        // On the first launch the total day count is 1.
        assertEquals(1, UnitySta.getAppTotalDays());

        // Day 1: the next launch sends the 2-day events once; the day counters move on.
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - DAY - 60000);
        UserPrefs.setLongForKey("app_last_open_time", System.currentTimeMillis() - DAY);
        assertEquals(1, UnitySta.getAppOpenDays());
        // The same read twice must give 2 both times, so reading the day count does not advance
        // it.
        assertEquals(2, UnitySta.getAppTotalDays());
        assertEquals(2, UnitySta.getAppTotalDays());
        startTracking();
        // Runs the main-thread work posted with a delay of up to 6 seconds, which is when the
        // expected two-day events are recorded after init.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(xa12xa5 + 1, reyunEvents("event_xa12xa5"));
        assertEquals(xa12xa10 + 1, reyunEvents("event_xa12xa10"));

        // The per-day impression counter restarts under the day-2 name.
        List<String> before = UnityFirebase.getLoggedEvents();
        show(interstitial(DGAdCacheGroupGrade.Low, 100));
        // The per-day impression counter now takes the day-2 name, so one impression logs day2a1.
        assertTrue(UnityFirebase.getLoggedEvents().subList(before.size(), UnityFirebase.getLoggedEvents().size()).contains("day2a1"));
    }

    @Test
    public void theLastForegroundSpanIsReportedOnce() throws Exception {
        startTracking();
        org.robolectric.android.controller.ActivityController<android.app.Activity> activity =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        // Real time has to pass, because the banked span is taken from the clock between resume
        // and stop.
        Thread.sleep(50);
        activity.pause().stop();
        long banked = UserPrefs.getLongForKey("NEW_TOTAL_TIME", 0);
        // Stopping the activity banks the foreground span under NEW_TOTAL_TIME, at least the 50 ms
        // slept.
        assertTrue(banked >= 50);
        TrackingUtils.exitApp();
        List<JSONObject> records = Tracking.getRecords();
        // The test expects exitApp to record setAppDuration second to last, with the banked time
        // as its duration.
        JSONObject last = records.get(records.size() - 2);
        assertEquals("setAppDuration", last.optString("call"));
        assertEquals(banked, last.optLong("duration"));
    }

}
