/*
 * Drives UnityPlayerActivity through Robolectric's ActivityController and checks what reaches the
 * game as messages recorded by UnityPlayer, along with the dialogs, views and ad placements that
 * result. setUp resets static singleton fields by reflection, the real-name flag, the kit's
 * startup baseline and the recorded messages, so each test starts without an earlier test's state.
 * Ad tests call open and then launched, which polls until the banner_0 placement exists. waitFor,
 * shows, gameGot and closeAd are the shared checks the tests are built from, and tearDown clears
 * the no-ads purchase flag.
 */
package com.ixnotia.android.unity;

import static com.ixnotia.admediation.AdTestSupport.idleFor;
import static com.ixnotia.admediation.AdTestSupport.showsAd;
import static com.ixnotia.admediation.AdTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.Extension;
import com.huoyu.solitairecardgame.toutiao.R;
import com.ixnotia.admediation.AdTestSupport;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.Supports;
import com.melteno.billing.UnityIap;
import com.melteno.sdk.RealNameUtils;
import com.melteno.support.DGApkManager;
import com.melteno.support.DGDownloadManager;
import com.melteno.support.DGDownloadManagerEx;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnityGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.HostDownloads;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * The game screen as the manifest's Application and the game drive it: J5 (screen, app config →
 * real-name check, platform draw, ads), the game's ad calls (J8-J10), the no-ads item (J18),
 * the exit dialog (J20), background and foreground (J21, with a J16 download), permission results.
 * The servers are the network stand-in's files. The activity is never destroyed here: its
 * onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloads.Provider.class)
public class GameScreenTest {
    /**
     * Comes from RuntimeEnvironment. The first test casts it to GlobalApplication, so the run
     * relies on the manifest's Application being that class.
     */
    private Application app;
    /**
     * Set only by open, so it is null until a test calls open. The background test drives pause
     * and resume through the controller.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    /**
     * AntiAddictionUIKit's startup count when setUp ran. The first test waits for the count to
     * pass it, which shows the config's arrival started a real-name check.
     */
    private int realNameStartups;

    @Before
    public void setUp() throws Exception {
        // The AdTestSupport preparation runs before any test calls open, so the screen finds it in
        // place when it starts.
        AdTestSupport.serveConfig();
        AdTestSupport.newProcess();
        // A new process for the singletons the screen reaches, and the app config not fetched yet.
        for (Class<?> c : new Class<?>[] {DGApkManager.class, DGDownloadManager.class, DGDownloadManagerEx.class,
                AppConfig.class}) {
            // AppConfig keeps its fetched config in sRemoteConfig, and the three managers keep
            // their instance in mInstance. Nulling these drops whatever an earlier test left in
            // them.
            Field f = c.getDeclaredField(c == AppConfig.class ? "sRemoteConfig" : "mInstance");
            // setAccessible lets the write through whatever access modifier the field has.
            f.setAccessible(true);
            // The receiver is null because these fields are static. For an instance field, set
            // would throw.
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Clears the isInit flag that an earlier test may have set.
        RealNameUtils.getInstance().isInit = false;
        realNameStartups = AntiAddictionUIKit.getStartupCount();
        // Empties the recorded game messages, so gameGot only sees calls made during this test.
        UnityPlayer.clearMessages();
        // Runs after the resets above, with this test's Application. The class-level Config also
        // installs HostDownloads.Provider as a shadow.
        HostDownloads.setUp(app, true);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen is fully up before
     * the test looks at it. Tests call open themselves, after setUp's resets.
     */
    private void open() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the no-ads flag does not carry into later tests.
        setNoAdPurchased(false);
    }

    /** The purchase store's part: only a test records the no-ads item. */
    private static void setNoAdPurchased(boolean purchased) throws Exception {
        // setIAPNoAD is reached by reflection and invoked with a null receiver, which only works
        // because the method is static.
        Method m = UnityIap.class.getDeclaredMethod("setIAPNoAD", boolean.class);
        m.setAccessible(true);
        m.invoke(null, purchased);
    }

    /** Whether the game got method(...) with a message containing text. */
    private static boolean gameGot(String method, String text) {
        // Scans every recorded message in order. A substring match lets a test check one part,
        // such as a placement name like banner_0. An empty text matches any message of that
        // method, which is how the exit-dialog test checks onAppQuit.
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method) && m.message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A depth-first search for a visible TextView whose text equals text exactly. An invisible or
     * gone view prunes its whole subtree, so a hidden loading tip counts as not shown. Ancestors
     * above v are not checked.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof sits in the loop condition, so a plain View ends the loop at once without
        // a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper's clock run until done holds (the servers answer on other threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms of looper time plus 10 ms of real sleep: about 10 s of
        // looper time and 2 s of wall time in all. The sleep gives answers from other threads time
        // to arrive.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idleFor(50);
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The app config has arrived and the mediation has launched on it. */
    private void launched() throws InterruptedException {
        // The existence of banner_0 is the one sign used for both the config's arrival and the
        // mediation's start.
        waitFor(() -> DGAdMediationManager.getInstance().getPlacement("banner_0") != null);
    }

    /** Taps the ad screen's close control (the update prompt may have come up since). */
    private static void closeAd() {
        // The |= keeps trying every shown dialog, since the update prompt may lie over the ad.
        // Only a dialog that is still showing and has a tappable Close counts, and the assert
        // fails if none closed.
        boolean closed = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            closed |= d.isShowing() && tap(d.getWindow().getDecorView(), "Close");
        }
        assertTrue(closed);
        // Lets the dismissal callbacks reach the game before the caller checks them.
        idleFor(100);
    }

    @Test
    public void gameScreenShowsLoadingUntilTheFirstEventAndTheConfigStartsRealNameAndAds() throws Exception {
        ((GlobalApplication) app).initSdk(false);  // as the consent does before the screen opens
        open();
        // The content view's first child is the UnityPlayer, inside which the loading tip and the
        // banner are looked for.
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof UnityPlayer);
        String loading = app.getString(R.string.tip_waiting);
        assertTrue(shows(player, loading));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        // The app config arrives: real-name check, the stored platform draw, the mediation, the banner.
        waitFor(() -> AntiAddictionUIKit.getStartupCount() > realNameStartups);
        assertTrue(Supports.isConfirmPlatform());
        launched();
        // Waits for the banner message before checking the view tree with showsAd.
        waitFor(() -> gameGot("onBannerShown", "banner_0"));
        assertTrue(showsAd(player));

        // game_start is the event after which the loading tip must no longer be shown.
        UnityGame.onGameEvent("game_start");
        idleFor(100);
        assertFalse(shows(player, loading));
    }

    @Test
    public void gameBannerReportsItsClickHidesAndShowsAgain() throws Exception {
        open();
        launched();
        waitFor(() -> gameGot("onBannerShown", "banner_0"));
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Tapping the banner's AD view reports the click with the placement name.
        assertTrue(tap(player, "AD"));
        assertTrue(gameGot("onBannerClicked", "banner_0"));
        // pauseADBanner hides the banner at once. showAD with these arguments brings it back after
        // a looper tick.
        activity.pauseADBanner();
        assertFalse(showsAd(player));
        activity.showAD(false, false, 0);
        idleFor(100);
        assertTrue(showsAd(player));
    }

    @Test
    public void gameShowsAnInterstitialOnceOneIsCached() throws Exception {
        open();
        launched();
        // The interstitial is not ready right after launch. 10 s of looper time lets it cache.
        assertFalse(activity.isGameInterstitialAdReady("level_end"));
        idleFor(10000);
        assertTrue(activity.isGameInterstitialAdReady("level_end"));
        // The empty first argument is passed as given; the game messages carry the placement name.
        assertTrue(activity.showGameInterstitialAd("", "level_end"));
        idleFor(100);
        assertTrue(gameGot("onInterstitialShown", "level_end"));
        closeAd();
        assertTrue(gameGot("onInterstitialDismissed", "level_end"));
    }

    @Test
    public void gameRewardedVideoRewardsThePlayerOnALaterLaunch() throws Exception {
        // A later launch: the Application has confirmed the draw stored by an earlier one.
        Supports.setConfirmPlatform(true, 100);
        // Both Supports calls are made before the screen opens, as the Application would make them
        // on a later launch.
        Supports.confirmPlatform();
        open();
        launched();
        // 15 s of looper time lets the rewarded video cache.
        idleFor(15000);
        assertTrue(activity.isRewardVideoReady());
        // The token set before showing is carried in the rewarded-video messages checked below.
        activity.setRewardVideoToken("coins");
        activity.showRewardVideo();
        idleFor(100);
        assertTrue(gameGot("onRewardedVideoShown", "coins"));
        closeAd();
        assertTrue(gameGot("onRewardedVideoCompleted", "coins"));
        assertTrue(gameGot("videoDismiss", "1"));
    }

    @Test
    public void noAdsItemTurnsAdsOffOnlyWhenOwned() throws Exception {
        open();
        launched();
        DGAdMediationManager mm = DGAdMediationManager.getInstance();
        // Before the purchase flag is set, the callback must leave ads on.
        activity.onIabPurchaseFinished("noads");
        assertTrue(mm.getPlacement("banner_0").isEnabled());

        // With the flag set, the banner and fullscreen placements turn off while rewarded video
        // stays on.
        setNoAdPurchased(true);
        activity.onIabPurchaseFinished("noads");
        assertFalse(mm.getPlacement("banner_0").isEnabled());
        assertFalse(mm.getPlacement("fullscreen_0").isEnabled());
        assertTrue(mm.getPlacement("rewardedvideo_0").isEnabled());
    }

    @Test
    public void exitDialogOkTellsTheGameAndCancelOnlyCloses() {
        open();
        activity.showExitConfirmDlg();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.dlg_exit_title)));
        // The negative button closes the dialog without onAppQuit. The positive button, on a
        // second dialog, then sends it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());
        assertFalse(gameGot("onAppQuit", ""));

        activity.showExitConfirmDlg();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(gameGot("onAppQuit", ""));
    }

    @Test
    public void backgroundSuspendsAdsAndForegroundRemovesInstalledDownloads() throws Exception {
        open();
        launched();
        // Lets the interstitial cache, so that the show checks after pause and resume differ only
        // because of the lifecycle.
        idleFor(10000);
        // J16: a house-ad item's app downloads and its install is asked for.
        Extension.openDownloadUrl("com.example.promo", "Promo",
                "https://download.app-server.example/apk/solitaire-1.0.1.apk");
        // The install intent starts once the download's answer comes in on another thread, so the
        // test polls for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // DGApkManager keeps the download on record under the name Promo.
        assertTrue(DGApkManager.getInstance(app).getJsonData().has("Promo"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo";
        // Marking the package as installed is what the foreground pass must act on by removing
        // Promo's record.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // While the screen is paused, the player's last lifecycle call is pause and interstitials
        // refuse to show.
        controller.pause();
        assertEquals("pause", last(activity.mUnityPlayer));
        assertFalse(activity.showGameInterstitialAd("", "level_end"));

        controller.resume();
        assertEquals("resume", last(activity.mUnityPlayer));
        assertFalse(DGApkManager.getInstance(app).getJsonData().has("Promo"));
        assertTrue(activity.showGameInterstitialAd("", "level_end"));
    }

    /**
     * Returns the player's latest lifecycle call. It throws IndexOutOfBoundsException if none was
     * recorded.
     */
    private static String last(UnityPlayer player) {
        return player.getLifecycleCalls().get(player.getLifecycleCalls().size() - 1);
    }

    @Test
    public void permissionResultsReachTheGame() {
        open();
        // The request goes through the open activity with Permissions.REQUEST_CODE, as the next
        // assert checks.
        Permissions.requestPermissions(Manifest.permission.READ_PHONE_STATE);
        idleFor(100);
        assertEquals(Permissions.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // 0 is PackageManager.PERMISSION_GRANTED. The game receives JSON mapping each permission
        // to its result code.
        activity.onRequestPermissionsResult(Permissions.REQUEST_CODE,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
        assertTrue(gameGot("onRequestPermissionsResult", "\"android.permission.READ_PHONE_STATE\":0"));
    }
}
