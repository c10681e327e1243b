/*
 * Robolectric tests that drive DGAdMediationManager and single placements without the ADSupport
 * layer. AdTestSupport.Game is installed as both the exception handler and the manager's listener.
 * It records callbacks as "kind:placement" strings, keeps reported keys in um and keeps the last
 * ad info, and tests assert on those records. launch picks the SDK, builds the game screen, calls
 * onCreate and waits for the "launch" event, since the first launch has to download its config.
 * Some tests build placements directly with unit ids: with mm as listener their events reach game
 * under the placement id, with game as listener they are logged as "own". A few tests set per-unit
 * behaviour through AdTestSupport.standInUnits and clear GMStandIn.SETUP_PROPERTY afterwards so
 * later loads behave normally.
 */
package com.ixnotia.admediation;

import static com.ixnotia.admediation.AdTestSupport.choosePlatform;
import static com.ixnotia.admediation.AdTestSupport.gameScreen;
import static com.ixnotia.admediation.AdTestSupport.idleFor;
import static com.ixnotia.admediation.AdTestSupport.showsAd;
import static com.ixnotia.admediation.AdTestSupport.tap;
import static com.ixnotia.admediation.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.standin.GMStandIn;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdDrawPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.placement.tt.DGTTInterstitialPlacement;
import com.ixnotia.admediation.placement.tt.DGTTRewardedVideoPlacement;
import com.ixnotia.admediation.placement.ylh.DGYLHDrawPlacement;
import com.ixnotia.admediation.placement.ylh.DGYLHInterstitialPlacement;
import com.ixnotia.admediation.placement.ylh.DGYLHRewardedVideoPlacement;
import com.ixnotia.admediation.placement.ylh.YlhDrawActivity;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J7-J11 through DGAdMediationManager as the game screen drives it, with the MSDK and eCPM-grade
 * configs served by the network stand-in and the ads from the GroMore or TradPlus stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdMediationTest {

    /**
     * Shared recorder for callbacks and reported exception keys; the same object is both handler
     * and listener.
     */
    private final AdTestSupport.Game game = new AdTestSupport.Game();
    private DGAdMediationManager mm;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.serveConfig();
        AdTestSupport.newProcess();
        // The handler is set before the manager is taken, so any report made during setup is
        // recorded.
        DGAdSetting.setExceptionHandler(game);
        mm = DGAdMediationManager.getInstance();
        mm.setListener(game);
    }

    /** The first launch has no cached config: it launches when the download arrives. */
    private void launch(boolean groMore) throws InterruptedException {
        // The platform has to be chosen before onCreate, which starts the chosen SDK.
        choosePlatform(groMore);
        activity = gameScreen();
        mm.onCreate(activity, "");
        waitFor(() -> game.has("launch"));
    }

    private Dialog adScreen() {
        // The latest dialog is the ad screen; it must exist and be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void launchOnGroMoreReplaysSettingsAndLoadsOnTheDelays() throws Exception {
        // These three calls come before launch, when no placement exists yet; the assertions below
        // show they were kept and applied at launch.
        mm.setToken("fullscreen_0", "level-3");
        mm.enablePlacement("halfscreen_0", false);
        mm.showBanner("banner_0", true, true);

        launch(true);

        // The MSDK config is loaded once launch has been reported.
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        // Launch creates at least these four placements.
        for (String id : new String[]{"banner_0", "fullscreen_0", "halfscreen_0", "rewardedvideo_0"}) {
            assertNotNull(id, mm.getPlacement(id));
        }
        assertEquals("level-3", mm.getToken("fullscreen_0"));
        assertFalse(mm.getPlacement("halfscreen_0").isEnabled());
        assertTrue(mm.getPlacement("fullscreen_0").isEnabled());

        // The banner asked for before launch shows at the top of the ad parent layout.
        idleFor(100);
        View banner = ((DGAdBannerPlacement) mm.getPlacement("banner_0")).getBannerView();
        assertTrue(showsAd(banner));
        assertEquals(DGAdUtils.getAdParentLayout(), banner.getParent());
        // The first boolean passed to showBanner above was true and the banner sits at the top;
        // the TradPlus test passes false and gets the bottom.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertTrue(game.has("impression:banner_0"));

        // Loads wait for their delays: fullscreen is cached after 10 s, rewarded only after 15 s
        // in total.
        assertFalse(mm.hasCached("fullscreen_0"));
        idleFor(10000);
        assertTrue(mm.hasCached("fullscreen_0"));
        assertFalse(mm.hasCached("rewardedvideo_0"));
        idleFor(5000);
        assertTrue(mm.hasCached("rewardedvideo_0"));
    }

    @Test
    public void noAdsPurchaseBeforeLaunchKeepsOnlyRewardedVideoOn() throws Exception {
        // Called before launch, so the placements come up already set for no ads.
        mm.setNoAdDefault();
        launch(true);

        assertFalse(mm.getPlacement("banner_0").isEnabled());
        assertFalse(mm.getPlacement("fullscreen_0").isEnabled());
        assertTrue(mm.getPlacement("rewardedvideo_0").isEnabled());
        // Asking for a disabled banner shows nothing and reports no impression.
        mm.showBanner("banner_0", false, true);
        idleFor(100);
        View banner = ((DGAdBannerPlacement) mm.getPlacement("banner_0")).getBannerView();
        assertFalse(showsAd(banner));
        assertFalse(game.has("impression:banner_0"));
    }

    @Test
    public void groMoreInterstitialShowsGradedAndReportsToTheGame() throws Exception {
        launch(true);
        // Nothing cached yet: the show reports ad_not_cache and fails.
        mm.showPlacement("fullscreen_0");
        // The failed show reports the "ad_not_cache" key through the exception handler as well as
        // a failed callback.
        assertTrue(game.um.containsKey("ad_not_cache"));
        assertTrue(game.has("failed:fullscreen_0"));

        // 10 s of idling is the interstitial's load delay.
        idleFor(10000);
        mm.showPlacement("fullscreen_0");
        idleFor(100);
        assertTrue(game.has("impression:fullscreen_0"));
        // The stand-in's fill is 1500 fen: 15 is between ecpm_m 10 and ecpm_h 30 of the grade config.
        assertEquals(DGAdCacheGroupGrade.Middle, game.lastInfo.getGrade());
        assertEquals(DGAdType.Interstitial, game.lastInfo.getAdType());

        Dialog screen = adScreen();
        // The dialog is searched for views showing "AD" and "Close"; each tap produces its
        // callback once the looper runs.
        assertTrue(tap(screen.getWindow().getDecorView(), "AD"));
        idleFor(100);
        assertTrue(game.has("click:fullscreen_0"));
        assertTrue(tap(screen.getWindow().getDecorView(), "Close"));
        idleFor(100);
        assertTrue(game.has("dismissed:fullscreen_0"));
        // The next one loads after the close.
        assertTrue(mm.hasCached("fullscreen_0"));
    }

    @Test
    public void anAdWhoseCloseNeverCameIsClosedOneSecondAfterResume() throws Exception {
        launch(true);
        // 15 s lets the rewarded video cache before the show.
        idleFor(15000);
        mm.showPlacement("rewardedvideo_0");
        idleFor(100);
        assertTrue(game.has("impression:rewardedvideo_0"));

        // Pause and resume without any close callback, as when the SDK drops it.
        mm.onPause(activity);
        mm.onResume(activity);
        // One second after resume the manager reports "ad_not_close" and dismisses the placement
        // itself.
        idleFor(1000);
        assertTrue(game.um.containsKey("ad_not_close"));
        assertTrue(game.has("dismissed:rewardedvideo_0"));
    }

    @Test
    public void tradPlusBannerShowsAtTheAskedPositionAndHides() throws Exception {
        launch(false);
        mm.showBanner("banner_0", false, true);
        idleFor(100);
        View banner = ((DGAdBannerPlacement) mm.getPlacement("banner_0")).getBannerView();
        assertTrue(showsAd(banner));
        assertEquals(DGAdUtils.getAdParentLayout(), banner.getParent());
        // The bottom rule follows from false as the first boolean of showBanner.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(game.has("impression:banner_0"));

        // hidePlacement hides the banner at once, with no idling needed.
        mm.hidePlacement("banner_0");
        assertFalse(showsAd(banner));
    }

    @Test
    public void tradPlusRewardedVideoRewardsAndTheNextOneLoads() throws Exception {
        launch(false);
        mm.showPlacement("rewardedvideo_0");
        // On TradPlus an uncached show reports "tradplus_ad_not_cache" and a playFailed callback
        // instead of the GroMore failed one.
        assertTrue(game.um.containsKey("tradplus_ad_not_cache"));
        assertTrue(game.has("playFailed:rewardedvideo_0"));

        idleFor(15000);
        mm.showPlacement("rewardedvideo_0");
        idleFor(100);
        assertTrue(game.has("impression:rewardedvideo_0"));
        // Closing the video screen produces both the reward and the dismiss; the next video is
        // cached by the time of the check.
        assertTrue(tap(adScreen().getWindow().getDecorView(), "Close"));
        idleFor(100);
        assertTrue(game.has("reward:rewardedvideo_0"));
        assertTrue(game.has("dismissed:rewardedvideo_0"));
        assertTrue(mm.hasCached("rewardedvideo_0"));
    }

    @Test
    public void nativeAndDrawPlacementsLoadAndShowWhenConstructed() throws Exception {
        launch(true);
        // Built directly with a unit id after launch; with mm as listener its callbacks reach game
        // as "filled:native_0" and so on.
        DGAdNativePlacement nativeAd = new DGAdNativePlacement("native_0", "948000006");
        nativeAd.setListener(mm);
        nativeAd.loadAd(activity);
        idleFor(100);
        assertTrue(game.has("filled:native_0"));
        // The rect is set before showAD so the content layout has a size and position to show in.
        nativeAd.setRect(0, 100, 480, 348, true);
        nativeAd.showAD(true);
        idleFor(100);
        assertTrue(showsAd(nativeAd.getContentLayout()));
        nativeAd.hideAD();
        assertFalse(showsAd(nativeAd.getContentLayout()));

        // The draw placement follows the same path as the native one: load, fill, then show.
        DGAdDrawPlacement draw = new DGAdDrawPlacement("draw_0", "948000007");
        draw.setListener(mm);
        draw.loadAd(activity);
        idleFor(100);
        assertTrue(game.has("filled:draw_0"));
        draw.showAD(false);
        idleFor(100);
        assertTrue(game.has("impression:draw_0"));
    }

    @Test
    public void gdtPlacementsShowTheirAdsAndTheDrawScreen() throws Exception {
        // GDT placements only need a context, not a launch.
        activity = gameScreen();
        DGAdUtils.setContext(activity);
        DGYLHInterstitialPlacement interstitial = new DGYLHInterstitialPlacement("ylh_fs", "ylh-fs", false);
        interstitial.setListener(game);
        interstitial.loadAd(activity);
        idleFor(100);
        interstitial.showAD(false);
        idleFor(100);
        // The interstitial reports to game directly, so its impression is logged as "own".
        assertTrue(game.has("impression:own"));
        assertTrue(tap(adScreen().getWindow().getDecorView(), "Close"));

        DGYLHRewardedVideoPlacement video = new DGYLHRewardedVideoPlacement("ylh_rv", "ylh-rv");
        video.setListener(game);
        video.loadAd(activity);
        idleFor(100);
        video.showAD(false);
        idleFor(100);
        assertTrue(tap(adScreen().getWindow().getDecorView(), "Close"));
        idleFor(100);
        assertTrue(game.has("reward:own"));

        // Cleared so the "impression:own" and "dismissed:own" checks below can only come from the
        // draw placement.
        game.events.clear();
        DGYLHDrawPlacement draw = new DGYLHDrawPlacement("ylh_draw", "ylh-draw");
        draw.setListener(game);
        draw.loadAd(activity);
        idleFor(100);
        draw.showAD(false);
        // The draw ad opens YlhDrawActivity; the test builds it from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YlhDrawActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<YlhDrawActivity> screen = Robolectric.buildActivity(YlhDrawActivity.class, intent).setup();
        idleFor(100);
        assertTrue(game.has("impression:own"));
        // The dislike button closes the draw screen, which reports the dismiss.
        screen.get().findViewById(R.id.iv_dislike).performClick();
        screen.destroy();
        assertTrue(game.has("dismissed:own"));
    }

    @Test
    public void theStoredDrawFollowsTheRateAndAFailedConfigMeansGroMore() {
        DGAdUtils.setContext(activity = gameScreen());
        // The stored setting is applied by confirmPlatform; with these arguments isShowTT is
        // false.
        Supports.setConfirmPlatform(true, 0);
        Supports.confirmPlatform();
        assertTrue(Supports.isConfirmPlatform());
        assertFalse(Supports.isShowTT());

        // The choice is read once per process.
        Supports.setConfirmPlatform(false, 0);
        Supports.confirmPlatform();
        assertFalse(Supports.isShowTT());
        // Resetting isInitPlatform lets confirmPlatform read the stored setting again, and the new
        // one takes effect.
        Supports.isInitPlatform.set(false);
        Supports.confirmPlatform();
        assertTrue(Supports.isShowTT());
    }

    @Test
    public void theWaterfallConfigComesOverHttps() throws Exception {
        final List<String> told = new ArrayList<>();
        // The callback is how the test learns the update finished.
        DGAdConfig.getInstance().updateConfig(config -> told.add("loaded"));
        waitFor(() -> !told.isEmpty());
        // The config request goes to the ecpm_bid2 path with a query string.
        assertTrue(AdTestSupport.REQUESTS.stream().anyMatch(r -> r.startsWith("/config.example/config/ecpm_bid2?")));
        // The loaded config has a Toutiao entry for banner_0.
        assertNotNull(DGAdConfig.getInstance().getPlatform("banner_0", false, DGAdPlatform.Toutiao));
    }

    @Test
    public void aConfigUpdateThatFailsStillAnswersWhenAConfigIsLoaded() throws Exception {
        // An earlier launch's copy; the server has nothing at this address (404).
        Context app = RuntimeEnvironment.getApplication();
        // A config file already on disk means a config is loaded even though the download fails.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(app, "DGAdConfig_V2"), "{\"banner_0\":{\"platforms\":{}}}");
        DGAdConfig.setURL("https://config.example/config/none");
        final List<String> told = new ArrayList<>();
        // Each update must call its callback, so the second update is checked as well as the
        // first.
        DGAdConfig.getInstance().updateConfig(config -> told.add("first"));
        waitFor(() -> told.size() == 1);
        DGAdConfig.getInstance().updateConfig(config -> told.add("second"));
        waitFor(() -> told.size() == 2);
    }

    @Test
    public void aDeviceListUpdateThatFailsStillAnswersWhenAListIsLoaded() throws Exception {
        // An earlier launch's copy; the server has no device list (404).
        Context app = RuntimeEnvironment.getApplication();
        // A device list already on disk, as the answer the listener gets when the download fails.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(app, "DGS3Devices"), "{\"low_dev\":[\"robolectric\"]}");
        final List<String> told = new ArrayList<>();
        // A new listener is set before each update; each must be told once.
        DGS3Devices.getInstance().setListener(devices -> told.add("first"));
        DGS3Devices.getInstance().updateDevices();
        waitFor(() -> told.size() == 1);
        DGS3Devices.getInstance().setListener(devices -> told.add("second"));
        DGS3Devices.getInstance().updateDevices();
        waitFor(() -> told.size() == 2);
    }

    @Test
    public void aDrawLoadOfItsOwnUnitWithNoAdInTheListIsRetried() throws Exception {
        launch(true);
        // This unit returns an empty ad list until the property is cleared.
        AdTestSupport.standInUnits(new JSONObject("{\"948000008\": {\"ads\": 0}}"));
        try {
            DGAdDrawPlacement draw = new DGAdDrawPlacement("draw_0", "948000008");
            draw.setListener(mm);
            draw.loadAd(activity);
            idleFor(100);
            // An empty list is not a fill.
            assertFalse(game.has("filled:draw_0"));
        } finally {
            // Cleared before the retry, so the retried load gets an ad.
            System.clearProperty(GMStandIn.SETUP_PROPERTY);
        }
        // The retry comes within 10 s of idling and fills.
        idleFor(10000);
        assertTrue(game.has("filled:draw_0"));
    }

    @Test
    public void aDrawAdThatFailsToRenderIsReplaced() throws Exception {
        launch(true);
        // This unit's ads fail to render until the property is cleared.
        AdTestSupport.standInUnits(new JSONObject("{\"948000009\": {\"render_fail\": true}}"));
        // Clearing the property inside the failure callback makes the replacement load render.
        AdTestSupport.Game player = new AdTestSupport.Game() {
            @Override
            public void onPlacementFailedToShow(DGAdPlacement p, DGAdInfo i) {
                // The next ad renders.
                System.clearProperty(GMStandIn.SETUP_PROPERTY);
                super.onPlacementFailedToShow(p, i);
            }
        };
        mm.setListener(player);
        try {
            DGAdDrawPlacement draw = new DGAdDrawPlacement("draw_0", "948000009");
            draw.setListener(mm);
            draw.loadAd(activity);
            idleFor(100);
        } finally {
            System.clearProperty(GMStandIn.SETUP_PROPERTY);
        }
        // One show failure and two fills: the failed ad and its replacement.
        assertTrue(player.has("failed:draw_0"));
        assertEquals(2, java.util.Collections.frequency(player.events, "filled:draw_0"));
    }

    @Test
    public void aNativeShowAskedBeforeTheFillLetsTheNextShowShowIt() throws Exception {
        launch(true);
        DGAdNativePlacement nativeAd = new DGAdNativePlacement("native_0", "948000006");
        nativeAd.setListener(mm);
        // A show before any load fails at once with a failed callback.
        nativeAd.showAD(true);
        assertTrue(game.has("failed:native_0"));
        nativeAd.loadAd(activity);
        idleFor(100);
        // After the fill, a new show displays the ad.
        nativeAd.showAD(true);
        idleFor(100);
        assertTrue(showsAd(nativeAd.getContentLayout()));
    }

    @Test
    public void aGroMoreInterstitialWhoseShowFailsLoadsTheNextOne() throws Exception {
        launch(true);
        // A separate activity, so finishing it does not touch the game screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DGTTInterstitialPlacement interstitial = new DGTTInterstitialPlacement("fs", "948000002");
        interstitial.setListener(game);
        interstitial.loadAd(screen);
        idleFor(100);
        // The screen it loaded for is closing: the SDK cannot show over it.
        screen.finish();
        interstitial.showAD(false);
        idleFor(100);
        assertTrue(game.has("failed:own"));
        // A new ad is loaded after the failed show.
        assertTrue(interstitial.hasCached());
    }

    @Test
    public void aGroMoreRewardedVideoWhoseShowFailsLoadsTheNextOne() throws Exception {
        launch(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DGTTRewardedVideoPlacement video = new DGTTRewardedVideoPlacement("rv", "948000003");
        video.setListener(game);
        video.loadAd(screen);
        idleFor(100);
        screen.finish();
        video.showAD(false);
        idleFor(100);
        assertTrue(game.has("failed:own"));
        assertTrue(video.hasCached());
    }

    @Test
    public void aGdtDrawNoFillReportedOffTheMainThreadIsRetried() throws Exception {
        DGAdUtils.setContext(activity = gameScreen());
        DGYLHDrawPlacement draw = new DGYLHDrawPlacement("ylh_draw", "ylh-draw");
        draw.setListener(game);
        final Throwable[] thrown = new Throwable[1];
        // The SDK's own thread, which has no looper.
        Thread sdk = new Thread(() -> {
            try {
                // The no-fill callback arrives on a thread with no looper and must not throw.
                draw.onNoAD(new com.qq.e.comm.util.AdError(5004, "no ad"));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        sdk.start();
        sdk.join();
        // assertEquals with null confirms nothing was thrown on the SDK thread.
        assertEquals(null, thrown[0]);
        // The retry is handled on the main looper within 10 s and caches an ad.
        idleFor(10000);
        assertTrue(draw.hasCached());
    }

    @Test
    public void aRewardedVideoWithNoUnitOnTheChosenSdkIsNeverCached() throws Exception {
        DGAdUtils.setContext(activity = gameScreen());
        // The second unit id is empty; load and show run back to back with no idling.
        DGAdRewardedVideoPlacement video = new DGAdRewardedVideoPlacement("rewardedvideo_0", "", "tp-rv");
        video.setListener(mm);
        video.loadAd(activity);
        video.showAD(false);
        // Nothing is cached after load and show.
        assertFalse(video.hasCached());
    }
}
