/*
 * Robolectric tests of the splash manager and of custom-network banners, with GMStandIn answering
 * as the ad SDK. setUp caches an MSDK config in the app's files, each splash test builds a screen
 * whose container is given to DGAdSplashMgr, and idle moves looper time forward so load, show,
 * timeout and dismissal happen without real waiting. SplashRecorder shows any loaded ad and
 * records each callback. The banner test replaces the GMStandIn setup's units through
 * AdTestSupport.standInUnits and loops over three networks; tearDown destroys the splash manager
 * and clears that setup property so later tests use the default setup.
 */
package com.ixnotia.admediation;

import static com.ixnotia.admediation.SplashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.standin.GMStandIn;
import com.ixnotia.admediation.base.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J4's splash and J22 with GroMore chosen: the GroMore stand-in serves the splash itself, and
 * banner units set up with a custom network through the Baidu, Kuaishou and GDT native-banner
 * adapters (com.ads.demo.custom.*) named in stubs/gromore/setup.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashGroMoreTest {

    @Before
    public void setUp() throws Exception {
        // Set on the field directly, whereas AdTestSupport.newProcess goes through setIsShowTT.
        Supports.isShowTT = true;
        // Writes the config under the file name DGAdConfig uses for its config URL and clears
        // DGAdConfig's instance, so the next instance reads this file.
        cacheMsdkConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Every test uses the DGAdSplashMgr singleton, so it is destroyed after each one.
        DGAdSplashMgr.getInstance().destroy();
        // Clears the setup path standInUnits may have set; when it was never set there is nothing
        // to clear.
        System.clearProperty(GMStandIn.SETUP_PROPERTY);
    }

    @Test
    public void splashLoadsShowsAndIsDismissed() {
        SplashRecorder recorder = splashManagerOnNewScreen();
        FrameLayout container = recorder.container;
        // Passing 5 lets the ad load and be shown by SplashRecorder within 100 ms of looper time;
        // the next test passes 0 and gets a timeout instead.
        DGAdSplashMgr.getInstance().loadAd(recorder, 5);

        idle(100);
        assertEquals(Arrays.asList("loaded", "shown"), recorder.events);
        assertTrue(hasText(container, "AD"));

        // Ten more seconds of looper time let the shown splash end by itself: dismissed is
        // reported and the container is emptied.
        idle(10000);
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aSplashAdThatAnswersAfterTheTimeoutIsNeitherReportedNorShown() {
        SplashRecorder recorder = splashManagerOnNewScreen();
        FrameLayout container = recorder.container;
        DGAdSplashMgr.getInstance().loadAd(recorder, 0);

        // Even after ten seconds the late answer adds neither loaded nor shown, and nothing is put
        // in the container.
        idle(10000);
        assertEquals(Arrays.asList("timeout"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void customNetworkBannersLoadShowAndClose() throws Exception {
        // Three units, each mapped to a network name and slot id, replace the units of GMStandIn's
        // default setup for the banners loaded below.
        AdTestSupport.standInUnits(new JSONObject()
                .put("u-ks", new JSONObject().put("adn", "ks").put("slot_id", "1001"))
                .put("u-baidu", new JSONObject().put("adn", "baidu").put("slot_id", "bd-1"))
                .put("u-gdt", new JSONObject().put("adn", "gdt").put("slot_id", "gdt-1")));

        Activity game = splashScreen();
        // The activity rather than the application is given to DGAdUtils for these banner loads.
        com.ixnotia.admediation.common.DGAdUtils.setContext(game);
        for (String network : new String[]{"ks", "baidu", "gdt"}) {
            final List<String> events = new ArrayList<>();
            GMBannerAd banner = new GMBannerAd(game, "u-" + network);
            banner.setAdBannerListener(new GMBannerAdListener() {
                public void onAdLeftApplication() { }
                public void onAdOpened() { }
                public void onAdClosed() { events.add("closed"); }
                public void onAdClicked() { events.add("clicked"); }
                public void onAdShow() { events.add("shown"); }
                public void onAdShowFail(AdError adError) { events.add("showFailed"); }
            });
            banner.loadAd(new GMAdSlotBanner.Builder().build(), new GMBannerAdLoadCallback() {
                public void onAdFailedToLoad(AdError adError) { events.add("failed"); }
                public void onAdLoaded() { events.add("loaded"); }
            });
            // Waits for any load event, so a failed load also ends the wait and is then caught by
            // the list assertion below.
            assertTrue(network, waitFor(() -> !events.isEmpty()));
            // shown is only expected once the banner view is attached to the activity's container.
            container(game).addView(banner.getBannerView());
            assertTrue(network, waitFor(() -> events.contains("shown")));

            // The ad view is the banner view's first child; the click goes to its first clickable
            // view other than the dislike button, and the dislike button then closes the ad.
            View adView = ((ViewGroup) banner.getBannerView()).getChildAt(0);
            firstClickable(adView).performClick();
            adView.findViewById(R.id.ad_dislike).performClick();
            assertTrue(network, waitFor(() -> events.contains("closed")));
            assertEquals(network, Arrays.asList("loaded", "shown", "clicked", "closed"), events);
            // Emptying the container leaves the next network's banner as its only child.
            container(game).removeAllViews();
        }
    }

    /** The first view that takes clicks for the ad (not its dislike button). */
    private static View firstClickable(View view) {
        // Depth first: a view counts when it has click listeners and is not the dislike button;
        // the result is null when the tree has no such view.
        if (view.hasOnClickListeners() && view.getId() != R.id.ad_dislike) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLoadAfterATimedOutOneReportsItsAd() {
        SplashRecorder recorder = splashManagerOnNewScreen();
        FrameLayout container = recorder.container;
        DGAdSplashMgr.getInstance().loadAd(recorder, 0);
        idle(100);
        // A second load after the first has timed out is reported in full: timeout from the first
        // load, then loaded and shown from the second.
        DGAdSplashMgr.getInstance().loadAd(recorder, 5);

        idle(100);
        assertEquals(Arrays.asList("timeout", "loaded", "shown"), recorder.events);
        assertTrue(hasText(container, "AD"));
    }

    @Test
    public void aFailedLoadIsReportedWithoutALaterTimeout() throws Exception {
        // Called before splashManagerOnNewScreen so the DGAdConfig built afterwards reads the
        // config with empty splash units.
        cacheMsdkConfigWithoutSplashUnits(RuntimeEnvironment.getApplication());
        SplashRecorder recorder = splashManagerOnNewScreen();
        DGAdSplashMgr.getInstance().loadAd(recorder, 5);

        // Ten seconds pass after the failure without a timeout being added, so failed is the only
        // event.
        idle(10000);
        assertEquals(Arrays.asList("failed"), recorder.events);
    }
}
