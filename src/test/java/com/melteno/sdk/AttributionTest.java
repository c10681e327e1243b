/*
 * Runs one scenario from ReportTestSupport.startAfterConsent through the reporting SDKs' recorded
 * calls. It checks each SDK's init values, then the Adjust session and where its attribution goes
 * in the game and TA. After five seconds of main-looper time it checks the ReYun login and the
 * attribution query, whose answer lands in ThinkingData's user properties. reyun reads Tracking's
 * recorded calls, while ReportTestSupport.find and waitFor read recorded requests and poll for
 * results from other threads.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.oaid.AdjustOaid;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.degoo.diguogameshow.FGHelper;
import com.ixnotia.android.unity.GlobalApplication;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: GlobalApplication.initSdk after consent starts the reporting SDKs; 5 s later ReYun logs in
 * and the attribution query's answer reaches ThinkingData; Adjust's attribution reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /**
     * Returns the first record whose call field equals call, or null if that call was never made.
     * The test relies on that null to show the login has not happened yet.
     */
    private static JSONObject reyun(String call) {
        for (JSONObject record : Tracking.getRecords()) {
            if (call.equals(record.optString("call"))) return record;
        }
        return null;
    }

    @Test
    public void initSdkStartsTheSdksAndTheAttributionsReachThinkingDataAndTheGame() throws Exception {
        GlobalApplication app = ReportTestSupport.startAfterConsent();
        // A plain Activity is enough for the screen-opening step here.
        Robolectric.buildActivity(Activity.class).setup(); // the game screen opens
        // The OAID read here is what FGHelper reports as the IDFA and, upper-cased, what the
        // attribution query sends.
        String oaid = MdidSdkHelper.getOAID(app);
        assertEquals(oaid, FGHelper.getIDFA());
        assertEquals("toutiao", reyun("init").optString("channelId"));
        assertEquals("reyunplaceholderappkey", reyun("init").optString("appKey"));
        assertEquals("toutiao", TA.getSuperProperties().optString("platform"));
        // Sent through RangersUtils and checked as AppLog's newest event.
        RangersUtils.onEvent("start_game", "{\"from\":\"launch\"}");
        List<JSONObject> appLog = AppLog.getEvents();
        assertEquals("start_game", appLog.get(appLog.size() - 1).optString("event"));
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("bugly00000", CrashReport.getAppID());
        assertTrue(AdjustOaid.isReadOaid());

        // Adjust's first session carries the TA id; its answer's attribution goes to the game,
        // the AB code (ab2_120) to every TA event and the network to TA's user properties.
        ReportTestSupport.waitFor(() -> UnityPlayer.getMessages().toString().contains("onDataDidChange"));
        // The TA distinct id is URL-encoded in the session request, which is why the text contains
        // the %22 and %3A escapes.
        assertTrue(ReportTestSupport.find("POST https://app.adjust.com/session")
                .contains("ta_distinct_id%22%3A%22" + TA.getDistinctId()));
        String change = UnityPlayer.getMessages().toString();
        assertTrue(change, change.contains("{\"key\":\"attribution\",\"data\":{\"trackerToken\":\"abc123\""));
        // Polled, since the super properties change only after Adjust's answer is handled.
        ReportTestSupport.waitFor(() -> TA.getSuperProperties().optInt("ab_code") == 2);
        assertEquals(120, TA.getSuperProperties().optInt("ab_build"));
        assertEquals("spring_ab2_120", ThinkingAnalyticsSDK.getInstance().getUserProperties().optString("ad_group"));

        // 5 s later: the ReYun login and the attribution query, whose answer TA keeps.
        assertNull(reyun("setLoginSuccessBusiness"));
        // Moves the main looper's clock by five seconds. The null check just above proves the
        // login had not run before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Tracking.getDeviceId(), reyun("setLoginSuccessBusiness").optString("accountId"));
        ReportTestSupport.waitFor(() -> ThinkingAnalyticsSDK.getInstance().getUserProperties().has("track_result"));
        // The query carries the OAID upper-cased and an empty imei.
        assertNotNull(ReportTestSupport.find("GET https://uri6.com//tkio/attributionquery?appkey=reyunplaceholderappkey&imei=&oaid="
                + oaid.toUpperCase() + "&os=android"));
        JSONObject user = ThinkingAnalyticsSDK.getInstance().getUserProperties();
        assertEquals("non_organic", user.optString("track_result"));
        assertEquals("spring_plan", user.optString("track_planname"));
        assertEquals(1700000000, user.optLong("track_clicktime"));
        assertEquals(Tracking.getDeviceId(), user.optString("reyun_id"));
    }
}
