/*
 * Robolectric tests that drive ADSupport the way the game screen does, starting from a plain
 * activity whose content view is the ad layer. record builds dynamic proxies for the listener and
 * delegate interfaces; each proxy appends every call to events and keeps the AdInfo passed as a
 * second argument, so assertions read the call log rather than callbacks. setUp serves the config
 * and resets ADSupport's singleton before each test. gameScreen must finish, which means waiting
 * for the launch callback, before any show call. idleFor advances the looper past the load delays:
 * about 10 s for an interstitial and 15 s for a rewarded video.
 */
package com.ixnotia.admediation;

import static com.ixnotia.admediation.AdTestSupport.choosePlatform;
import static com.ixnotia.admediation.AdTestSupport.idleFor;
import static com.ixnotia.admediation.AdTestSupport.showsAd;
import static com.ixnotia.admediation.AdTestSupport.tap;
import static com.ixnotia.admediation.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.format.TTNativeAdView;
import com.degoo.diguogameshow.Extension;
import com.degoo.diguogameshow.ExtensionListener;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.ylh.YlhDrawActivity;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdSupportListenerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * J8-J12 through ADSupport as the game screen joins it: an ad layer holding the banner layout,
 * the listeners set, loadEcpm; the MSDK config and the house-ads config from the network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADSupportTest {

    /** Every listener and delegate call as "method:first argument", and the last ad info. */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the most recent AdInfo is kept, so each test asserts on it right after the callback it
     * cares about.
     */
    private ADSupport.AdInfo lastInfo;
    private Activity activity;
    private RelativeLayout adLayer;
    private ADSupport ads;

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // One handler serves every method of the interface; methods not used by the test are
        // logged too, which is harmless since assertions only check for what they expect.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls with no arguments log the bare name, e.g. "onAdMediationDidLaunch"; others add
            // their first argument, e.g. "onBannerDidShow:banner_0".
            events.add(method.getName() + (args != null && args.length > 0 ? ":" + args[0] : ""));
            if (args != null && args.length > 1 && args[1] instanceof ADSupport.AdInfo) {
                lastInfo = (ADSupport.AdInfo) args[1];
            }
            // Boolean methods answer true and everything else gets null, so the interfaces
            // recorded here may only return boolean, void or references; a null for another
            // primitive would fail on unboxing.
            return method.getReturnType() == boolean.class ? true : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        // Config is served before newProcess runs, and sInstance is then nulled by reflection so
        // the next getInstance cannot return the previous test's ADSupport.
        AdTestSupport.serveConfig();
        AdTestSupport.newProcess();
        AdTestSupport.setStatic(ADSupport.class, "sInstance", null);
    }

    /** The game screen: the banner layout in the ad layer, ADSupport set up, the mediation started. */
    private void gameScreen(boolean groMore) throws InterruptedException {
        // true picks GroMore, false TradPlus; the choice must be made before ADSupport and the
        // mediation start.
        choosePlatform(groMore);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adLayer = new RelativeLayout(activity);
        activity.setContentView(adLayer);
        RelativeLayout bannerLayout = new RelativeLayout(activity);
        adLayer.addView(bannerLayout);
        // The banner layout is handed over before loadEcpm, so it is in place when the mediation
        // launches.
        ads = ADSupport.getInstance(activity);
        ads.setBannerContentLayout(bannerLayout);
        ads.setADSupportListener(record(ADSupportListener.class));
        ads.setAdListener(record(AdSupportListenerEx.class));
        ads.loadEcpm();
        // Shows before launch would have no placements to act on.
        waitFor(() -> events.contains("onAdMediationDidLaunch"));
    }

    private View latestDialog() {
        // Full-screen ads appear as dialogs; the helper fails the test if the latest one is not
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void bannerShowsAtTheBottomOfTheAdLayerHidesOnPauseAndComesBack() throws Exception {
        gameScreen(true);
        ads.showBanner(30, false, false, 0, null, null);
        idleFor(100);
        // The banner view is taken from the mediation manager's placement, since ADSupport does
        // not expose it.
        View banner = ((DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("banner_0")).getBannerView();
        assertTrue(showsAd(banner));
        // The banner is attached to the ad layer itself, not to the banner layout passed in.
        assertEquals(adLayer, banner.getParent());
        // RelativeLayout.TRUE is the value a rule holds when set, so this proves bottom alignment.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(events.contains("onBannerDidShow:banner_0"));
        assertTrue(lastInfo.isBanner());
        // tap looks for a view showing the given text inside the banner.
        assertTrue(tap(banner, "AD"));
        assertTrue(events.contains("onBannerDidClick:banner_0"));
        // Only banner_0 is built: there is no Bbanner, whatever the game names.
        assertFalse(ads.hasBbanner("banner_0"));

        ads.pauseADBanner();
        // Pausing hides the banner without unloading it; resuming shows it again after the looper
        // runs.
        assertFalse(showsAd(banner));
        ads.resumeADBanner();
        idleFor(100);
        assertTrue(showsAd(banner));
    }

    @Test
    public void interstitialShowsOnceCachedWithTheShownAdsInfo() throws Exception {
        gameScreen(true);
        // Before the load delay nothing is cached, so the show returns false.
        assertFalse(ads.showGameInterstitialAd("", "level_end"));
        idleFor(10000);
        assertTrue(ads.isGameInterstitialAdReady("level_end"));
        assertTrue(ads.showGameInterstitialAd("", "level_end"));
        idleFor(100);
        assertTrue(events.contains("onInterstitialDidShow:fullscreen_0"));
        assertTrue(events.contains("onAdImpression:fullscreen_0"));
        // The revenue events' source: the stand-in's fill of 1500 fen eCPM, graded by the eCPM-grade config.
        assertEquals(1500, lastInfo.getPrice(), 0);
        // 1500 fen is an eCPM of 15 yuan, between the grade config's middle (10) and high (30)
        // thresholds.
        assertEquals(DGAdCacheGroupGrade.Middle, lastInfo.getAdGrade());
        assertEquals("fullscreen", lastInfo.getAdType());
        assertEquals("CNY", lastInfo.getCurrency());
        assertTrue(lastInfo.isFullScreenAd() && lastInfo.isInterstitialAd());
        // A Middle grade means the info is not a high-grade ad.
        assertFalse(lastInfo.isRewardedAd() || lastInfo.isBanner() || lastInfo.isHighGradeAd());

        // Closing the interstitial dialog produces both the interstitial-specific and the generic
        // dismiss callbacks.
        assertTrue(tap(latestDialog(), "Close"));
        idleFor(100);
        assertTrue(events.contains("onInterstitialDidDismiss:fullscreen_0"));
        assertTrue(events.contains("onAdDidDismiss:fullscreen_0"));
    }

    @Test
    public void rewardedVideoRewardsAndTheNextOneLoads() throws Exception {
        // TradPlus: the rewarded video needs 15 s of idling before it is ready.
        gameScreen(false);
        assertFalse(ads.isRewardVideoReady());
        idleFor(15000);
        assertTrue(ads.isRewardVideoReady());
        // The token is set before the show so the reward callbacks carry it.
        ads.setRewardedVideoToken("coins");
        ads.showRewardVideo();
        idleFor(100);
        assertTrue(tap(latestDialog(), "Close"));
        idleFor(100);
        assertTrue(events.contains("onVideoDidComplete:rewardedvideo_0"));
        assertTrue(events.contains("onAdRewarded:rewardedvideo_0"));
        assertTrue(lastInfo.isRewardedAd());
        assertTrue(events.contains("onVideoDidClose:rewardedvideo_0"));
        // After only 100 ms of idling following the close the next video is ready, so the reload
        // starts at dismissal.
        assertTrue(ads.isRewardVideoReady());
    }

    @Test
    public void nativeShowsOnlyAFillInItsRectPausesResumesAndTheDrawAdShows() throws Exception {
        gameScreen(true);
        idleFor(100);
        // On GroMore both native and draw ads are loaded shortly after launch.
        assertTrue(ads.hasNativeAd() && ads.hasNativeAdX());
        // Loaded, neither is on the screen before the game asks.
        assertFalse(showsAd(adLayer));
        // The rect's width, 480, is used below to recognise the native ad's frame.
        ads.setNativeAdRect(0, 100, 480, 348, true);
        ads.showNativeAd("main", "native-1");
        idleFor(100);
        // The native ad's frame in the ad layer, at the rect's size.
        View nativeView = null;
        // The last child matching both the view type and the width is taken.
        for (int i = 0; i < adLayer.getChildCount(); i++) {
            if (adLayer.getChildAt(i) instanceof TTNativeAdView && adLayer.getChildAt(i).getLayoutParams().width == 480) {
                nativeView = adLayer.getChildAt(i);
            }
        }
        assertTrue(showsAd(nativeView));
        // Pause and resume toggle visibility of the same frame.
        ads.pauseNativeAd();
        assertFalse(showsAd(nativeView));
        ads.resumeNativeAd();
        assertTrue(showsAd(nativeView));

        // Hidden, the next one loads; a show before its fill shows nothing, and the fill shows later.
        ads.hideNativeAd(false);
        assertFalse(showsAd(nativeView));
        ads.showNativeAd("main", "native-2");
        idleFor(100);
        assertFalse(showsAd(nativeView));
        // The fill arriving does not show the ad by itself; this second ask is what shows it.
        ads.showNativeAd("main", "native-2");
        idleFor(100);
        assertTrue(showsAd(nativeView));

        // On GroMore the draw ad shows in place; only the impression callback is checked.
        ads.showNativeAdX("draw-1", "main", 0);
        idleFor(100);
        assertTrue(events.contains("onAdImpression:draw_0"));
    }

    @Test
    public void onTradPlusTheDrawAdIsTheGdtScreenAndItsCloseBringsTheAdsBack() throws Exception {
        gameScreen(false);
        idleFor(100);
        // TradPlus offers no native ad here, only the draw ad.
        assertFalse(ads.hasNativeAd());
        assertTrue(ads.hasNativeAdX());
        ads.showNativeAdX("draw-1", "main", 0);
        // The draw ad starts its own activity; Robolectric only records the intent, so the test
        // builds that activity itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YlhDrawActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<YlhDrawActivity> screen = Robolectric.buildActivity(YlhDrawActivity.class, intent).setup();
        idleFor(100);
        assertTrue(events.contains("onAdImpression:draw_0"));
        // The dislike button closes the draw screen; destroying it runs the lifecycle that tells
        // the listener the pause dialog closed.
        screen.get().findViewById(R.id.iv_dislike).performClick();
        screen.destroy();
        assertTrue(events.contains("onPauseDialogDidClose"));
    }

    @Test
    public void houseInterstitialShowsAConfigItemAndAClickHandsItToTheDownload() throws Exception {
        // The house-ads test does not call gameScreen; each helper gets its context directly.
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        FGHelper.setContext(app);
        MeltenoGameShow.setContext(app);
        // The delegate is a recording proxy, so its calls land in events with the placement name,
        // e.g. "didDisplayInterstitial:main".
        ADSupport.getInstance(activity).loadMeltenoGameShow(record(MeltenoGameShowDelegate.class));
        final List<String> downloads = new ArrayList<>();
        // Collects each download request as "package name url".
        Extension.setListener(new ExtensionListener() {
            @Override
            public void openDownloadUrl(String pkg, String name, String url) {
                downloads.add(pkg + " " + name + " " + url);
            }
        });
        // The "Organic" value passed to pending becomes the network query parameter of the config
        // request asserted below.
        MeltenoGameShow.pending("network", "Organic");
        MeltenoGameShow.start();
        // start must come before cacheInterstitial, which readies an item asynchronously.
        MeltenoGameShow.cacheInterstitial();
        waitFor(() -> ADSupport.getInstance(activity).hasMeltenoInterstitial());
        assertTrue(AdTestSupport.REQUESTS.contains(
                "/config.app-server.example/gameshow/com.huoyu.solitairecardgame.toutiao.json?network=Organic"));

        ADSupport.getInstance(activity).showMeltenoInterstitial("main");
        View screen = latestDialog();
        assertTrue(events.contains("didDisplayInterstitial:main"));
        // Tapping the download button reports a click to the delegate and passes the config item's
        // package, name and URL to the extension listener.
        assertTrue(tap(screen, "下载"));
        assertTrue(events.contains("didClickInterstitial:main"));
        assertEquals("com.example.house.mahjong Mahjong Tiles https://download.app-server.example/apk/solitaire-1.0.1.apk",
                downloads.get(0));
        assertTrue(tap(screen, "关闭"));
        assertTrue(events.contains("didCloseInterstitial"));
        // The next item is readied for the next show.
        waitFor(() -> ADSupport.getInstance(activity).hasMeltenoInterstitial());
    }
}
