/*
 * Runs the splash manager and the TradPlus interstitial and rewarded units through the GM* custom
 * adapters under Robolectric, recording each callback as a short string and asserting the exact
 * order. Time only moves when a test drives the main looper with idle or waitFor from
 * SplashTestSupport, so every delay, timeout and reload happens inside those calls. Before each
 * test the MSDK config is cached so the manager and adapters find their units. After each test the
 * looper is drained and the splash manager singleton is destroyed so no load carries into the next
 * test. Ads shown as dialogs are closed by clicking their Close button.
 */
package com.ixnotia.admediation;

import static com.ixnotia.admediation.SplashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.lanvanex.ads.adapter.GMInterstitial;
import com.lanvanex.ads.adapter.GMInterstitialVideo;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import com.tradplus.ads.standin.TPStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J4's splash and J22 with TradPlus chosen: the TradPlus stand-in serves the MSDK config's units
 * through the GroMore-wrapping custom adapters (com.lanvanex.ads.adapter.GM*) named in
 * stubs/tradplus/setup.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashTradPlusTest {

    @Before
    public void setUp() throws Exception {
        // A static flag, reset before each test so a value left by another test does not carry
        // over.
        Supports.isShowTT = false;
        // Must come before any loadAd, since the units are read from this cached config; one test
        // overwrites it with a config that has no splash units.
        cacheMsdkConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The SDK singletons outlive a test: let the work it began (a reload after a close) end.
        idle(3000);
        // Destroyed only after the idle above, so work the SDK still had queued ends against the
        // old instance, not the next test's.
        DGAdSplashMgr.getInstance().destroy();
    }

    @Test
    public void splashLoadsShowsAndIsDismissedThroughTheGMSplashAdapter() throws Exception {
        SplashRecorder recorder = splashManagerOnNewScreen();
        FrameLayout container = recorder.container;
        // The second argument bounds how long the manager waits for a load; the timeout test
        // passes 0 to make it expire at once.
        DGAdSplashMgr.getInstance().loadAd(recorder, 5);

        assertTrue(waitFor(() -> recorder.events.contains("shown")));
        // Comparing the whole list, not just contains, also rules out a duplicate callback or a
        // stray timeout.
        assertEquals(Arrays.asList("loaded", "shown"), recorder.events);
        assertTrue(DGAdSplashMgr.getInstance().isReady());
        assertTrue(hasText(container, "AD"));

        // Six seconds of looper time lets the shown ad end by itself; dismissal must also empty
        // the container.
        idle(6000);
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aSplashAdThatLoadsAfterTheTimeoutIsNeitherReportedNorShown() throws Exception {
        SplashRecorder recorder = splashManagerOnNewScreen();
        FrameLayout container = recorder.container;
        DGAdSplashMgr.getInstance().loadAd(recorder, 0);

        // Eight seconds is long enough for the late load to finish, yet only "timeout" may be
        // recorded: no "loaded", no "shown", and nothing added to the container.
        idle(8000);
        assertEquals(Arrays.asList("timeout"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialLoadsShowsAndClosesThroughTheGMInterstitialAdapter() throws Exception {
        Activity game = splashScreen();
        final List<String> events = new ArrayList<>();
        TPInterstitial ad = new TPInterstitial(game, "TPFULL000000000000000000000000001");
        ad.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded(TPAdInfo info) { events.add("loaded:" + info.adSourceName); }
            public void onAdFailed(TPAdError error) { events.add("failed"); }
            public void onAdImpression(TPAdInfo info) { events.add("shown"); }
            public void onAdClicked(TPAdInfo info) { events.add("clicked"); }
            public void onAdClosed(TPAdInfo info) { events.add("closed"); }
            public void onAdVideoStart(TPAdInfo info) { }
            public void onAdVideoEnd(TPAdInfo info) { }
            public void onAdVideoError(TPAdInfo info, TPAdError error) { events.add("error"); }
        });
        ad.loadAd();
        assertTrue(waitFor(() -> !events.isEmpty()));
        // The source name GroMore shows the load went through the GM interstitial adapter rather
        // than another network.
        assertEquals(Arrays.asList("loaded:GroMore"), events);

        ad.showAd(game, null);
        assertTrue(waitFor(() -> events.contains("shown")));
        closeLatestDialog();
        // Waiting for four events, not for "closed", because closing starts a fresh load whose
        // "loaded" arrives after it.
        assertTrue(waitFor(() -> events.size() == 4));
        assertEquals(Arrays.asList("loaded:GroMore", "shown", "closed", "loaded:GroMore"), events);
    }

    @Test
    public void rewardedVideoRewardsThePlayerThroughTheGMInterstitialVideoAdapter() throws Exception {
        Activity game = splashScreen();
        final List<String> events = new ArrayList<>();
        TPReward ad = new TPReward(game, "TPREWARD0000000000000000000000001");
        ad.setAdListener(new RewardAdListener() {
            public void onAdLoaded(TPAdInfo info) { events.add("loaded"); }
            public void onAdFailed(TPAdError error) { events.add("failed"); }
            public void onAdImpression(TPAdInfo info) { events.add("shown"); }
            public void onAdClicked(TPAdInfo info) { events.add("clicked"); }
            public void onAdClosed(TPAdInfo info) { events.add("closed"); }
            public void onAdReward(TPAdInfo info) { events.add("reward"); }
            public void onAdVideoStart(TPAdInfo info) { }
            public void onAdVideoEnd(TPAdInfo info) { }
            public void onAdVideoError(TPAdInfo info, TPAdError error) { events.add("error"); }
        });
        ad.loadAd();
        assertTrue(waitFor(() -> !events.isEmpty()));
        ad.showAd(game, null);
        assertTrue(waitFor(() -> events.contains("shown")));
        closeLatestDialog();
        assertTrue(waitFor(() -> events.size() == 5));
        // The reward is reported between the impression and the close, and the close again
        // triggers a reload, hence five events.
        assertEquals(Arrays.asList("loaded", "shown", "reward", "closed", "loaded"), events);
    }

    @Test
    public void anInterstitialUnitWithoutItsTypeFailsItsLoad() throws Exception {
        final List<String> events = new ArrayList<>();
        // The adapter is driven directly, without TPInterstitial, so its listener field must be
        // set before loadCustomAd.
        GMInterstitial adapter = new GMInterstitial();
        adapter.mLoadAdapterListener = new TPLoadAdapterListener() {
            public void loadAdapterLoaded(TPBaseAd ad) { events.add("loaded"); }
            public void loadAdapterLoadFailed(TPError error) { events.add("failed"); }
        };
        Map<String, String> settings = TPStandIn.settings(TPStandIn.unit("TPFULL000000000000000000000000001"));
        // Without full_screen_type the unit has no type, and the load must fail.
        settings.remove("full_screen_type");
        adapter.loadCustomAd(splashScreen(), new HashMap<String, Object>(), settings);
        adapter.clean();
        // Asserted with no wait, so the failure has to be reported before loadCustomAd or clean
        // returns.
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void aSkippedPlayAgainAfterARewardedPlayEarnsNoPlayAgainReward() throws Exception {
        Activity game = splashScreen();
        // showAd takes no activity, so the activity to show on is set globally first.
        GlobalTradPlus.getInstance().setActivity(game);
        final List<String> events = new ArrayList<>();
        GMInterstitialVideo adapter = new GMInterstitialVideo();
        adapter.mLoadAdapterListener = new TPLoadAdapterListener() {
            public void loadAdapterLoaded(TPBaseAd ad) { events.add("loaded"); }
            public void loadAdapterLoadFailed(TPError error) { events.add("failed"); }
        };
        // The proxy records the name of whichever show callback is called, so every method of the
        // interface is captured without implementing each one.
        adapter.mShowListener = (TPShowAdapterListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TPShowAdapterListener.class}, (proxy, method, args) -> events.add(method.getName()));
        adapter.loadCustomAd(game, new HashMap<String, Object>(),
                TPStandIn.settings(TPStandIn.unit("TPREWARD0000000000000000000000001")));
        assertTrue(waitFor(() -> !events.isEmpty()));
        // Makes the GMRewardAd play again and skip; it is switched back in the finally block so
        // later tests get a normal reward ad even if an assertion fails.
        GMRewardAd.playAgainAndSkip(true);
        try {
            adapter.showAd();
            assertTrue(waitFor(() -> events.contains("onAdShown")));
            closeLatestDialog();
            assertTrue(waitFor(() -> events.contains("onRewardSkip")));
        } finally {
            GMRewardAd.playAgainAndSkip(false);
            adapter.clean();
        }
        assertTrue(events.contains("onReward"));
        // The first play earns onReward, but the skipped play again must not earn
        // onPlayAgainReward.
        assertFalse(events.contains("onPlayAgainReward"));
    }

    /**
     * Assumes the most recent dialog is the ad; asserting it is showing first makes a missing ad
     * fail here instead of with a null pointer.
     */
    private static void closeLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findButton(dialog.getWindow().getDecorView(), "Close").performClick();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given text, or null
     * if none does; contentEquals compares the CharSequence without converting it.
     */
    private static Button findButton(android.view.View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedLoadIsReportedWithoutALaterTimeout() throws Exception {
        // Replaces the config cached in setUp with one that has no splash units, so the load can
        // only fail.
        cacheMsdkConfigWithoutSplashUnits(RuntimeEnvironment.getApplication());
        SplashRecorder recorder = splashManagerOnNewScreen();
        DGAdSplashMgr.getInstance().loadAd(recorder, 5);

        // Idles well past the 5 passed as the bound, so a timeout reported after the failure would
        // appear in the list.
        idle(10000);
        assertEquals(Arrays.asList("failed"), recorder.events);
    }
}
