/*
 * Launches SplashActivity through a launcher intent with the manifest's GlobalApplication and
 * checks the privacy consent dialog, the policy links and pages, the permission request, the
 * splash ad on a later launch, the early exit when the task is already running, and that singleton
 * dialogs follow a recreated activity. Before each test the statics kept by Privacy,
 * DGAdSplashMgr, TrackingUtils, AppConfig and Supports are reset, so every test starts as a fresh
 * process. Main-looper time only advances through idle, and the activity each launch starts next
 * is read from its shadow. Files left by earlier launches are recreated by copying served configs
 * into the app's files directory under the names the code reads.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.degoo.diguogameshow.AppConfig;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdSplashMgr;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.unity.GlobalApplication;
import com.ixnotia.android.unity.UnityPlayerActivity;
import com.ixnotia.platforms.supports.R;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TrackingUtils;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J1-J4 through SplashActivity, with the manifest's GlobalApplication: consent,
 * the policy pages, the permission request, the splash ad of a later launch.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Application app;

    /** A new process as far as the launcher's and the SDKs' singletons go. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No @Config application here, so the manifest's application must be the one in use.
        assertTrue(app instanceof GlobalApplication);
        Privacy.dialog = null;
        Privacy.isChecked = false;
        Privacy.isCloseFirst = false;
        DGAdSplashMgr.sInstance = null;
        TrackingUtils.isInit = false;
        // These AppConfig fields are set through reflection with setStatic.
        setStatic(AppConfig.class, "sRemoteConfig", null);
        setStatic(AppConfig.class, "sAssetConfig", null);
        Supports.isInitPlatform.set(false);
        Supports.setIsShowTT(true);
    }

    @Test
    public void firstLaunchConsentStartsTheSdksAndOpensTheGame() throws Exception {
        SplashActivity splash = launch().get();
        AlertDialog dialog = Privacy.dialog;
        assertTrue(dialog.isShowing());
        // The links are found as ClickableSpans covering exactly these titles in the dialog text.
        assertNotNull(link(dialog.findViewById(R.id.tv_1), "《用户协议》"));
        assertNotNull(link(dialog.findViewById(R.id.tv_1), "《隐私政策》"));

        // Agreeing with the box unticked only shakes the box.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertTrue(dialog.isShowing());
        // The animation set on the checkbox row is the shake.
        assertNotNull(dialog.findViewById(R.id.ll_check).getAnimation());
        assertFalse(RealNameUtils.isConsent());

        // The first refusal shows the dialog again, in its second wording.
        dialog.findViewById(R.id.tv_cancel).performClick();
        AlertDialog again = Privacy.dialog;
        assertFalse(dialog.isShowing());
        assertTrue(again.isShowing());
        // The dialog is replaced by a new one whose text is the privacy_content string, and the
        // splash stays open.
        assertEquals(app.getString(R.string.privacy_content), ((TextView) again.findViewById(R.id.tv_1)).getText().toString());
        assertFalse(splash.isFinishing());

        // Counts the tracking records before agreeing, so reyunCalls looks only at calls made by
        // the consent.
        int reyunBefore = Tracking.getRecords().size();
        again.findViewById(R.id.checkBox).performClick();
        again.findViewById(R.id.tv_agree).performClick();
        assertTrue(RealNameUtils.isConsent());
        assertFalse(again.isShowing());
        // Agreeing starts the game activity and finishes the splash.
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());

        // initSdk ran (what it starts is J17's, AttributionTest).
        assertTrue(reyunCalls(reyunBefore).contains("init"));
    }

    @Test
    public void policyLinksOpenTheirPagesAndTheGameShowsThePolicyDialog() {
        // The meta-data is changed before launch, so the policy link and the policy dialog use
        // PrivacyPolicy_URL_TAP.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("PrivacyPolicy_IS_TAP", true);
        SplashActivity splash = launch().get();
        TextView text = Privacy.dialog.findViewById(R.id.tv_1);

        link(text, "《用户协议》").onClick(text);
        assertEquals(meta.getString("UserAgreement_URL"), openedPage(splash));
        link(text, "《隐私政策》").onClick(text);
        assertEquals(meta.getString("PrivacyPolicy_URL_TAP"), openedPage(splash));

        SpreadPrivacyPolicy.showPrivacyPolicy(splash);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals(meta.getString("PrivacyPolicy_URL_TAP"), ((WebView) policy.findViewById(R.id.webview)).getUrl());
        assertEquals(app.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.pp_title_textview)).getText().toString());
        policy.findViewById(R.id.pp_close_button).performClick();
        assertFalse(policy.isShowing());
    }

    @Test
    public void permissionsAreAskedOnceAndTheirResultsReachTheGame() throws Exception {
        // The served app config (permissions_on), as an earlier fetch left it in the app's files.
        String url = DGAdUtils.getMetaData(app, AppConfig.APP_CONFIG_URL);
        // Saved under the MD5 of the config URL, the name cacheAppConfig reads, which turns
        // permissions_on on.
        Files.copy(Paths.get("stubs/server/www/config.app-server.example/appconfig/appconfig.json"),
                new File(app.getFilesDir(), DGAdUtils.md5(url)).toPath());
        AppConfig.cacheAppConfig(app);
        assertTrue(AppConfig.getGameFunctionSetting(app, "permissions_on", false));

        SplashActivity splash = launch().get();
        Privacy.dialog.findViewById(R.id.checkBox).performClick();
        Privacy.dialog.findViewById(R.id.tv_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Permissions.REQUEST_CODE, asked.requestCode);
        // Agreeing asks for four permissions at once and records that they were asked.
        assertEquals(4, asked.requestedPermissions.length);
        assertTrue(UserPrefs.getBoolForKey("AlreadyRequestPermissions", false));
        // The permission request appears as a started activity with no component, so nextActivity
        // gives its action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextActivity(splash));
        idle(3000);
        // Three seconds later nothing else has started, because the launch waits for the answer.
        assertNull(nextActivity(splash));  // the launch waits for the answer
        // All four are denied, yet the launch still goes on to the game.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1});
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));

        // A later launch after the real-name check: not asked again, the launch goes on.
        UserPrefs.setBoolForKey(RealNameUtils.RealNameSuccess, true);
        SplashActivity later = launch().get();
        // AlreadyRequestPermissions is already set, so this launch asks for nothing.
        assertNull(shadowOf(later).getLastRequestedPermission());
        // The game starts only after this idle, so its launch is delayed rather than immediate.
        idle(2500);
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(later));

        // The game asks for its own; the game screen hands the answer to the game.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Cleared so only the messages sent by this request are checked.
        UnityPlayer.clearMessages();
        Permissions.requestPermissions("a,b");
        // Zero millis runs tasks already due without moving the clock.
        idle(0);
        asked = shadowOf(game).getLastRequestedPermission();
        assertEquals("a", asked.requestedPermissions[0]);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        // Each result is keyed by its permission name: "a" granted (0), "b" denied (-1).
        assertTrue(UnityPlayer.getMessages().toString(), UnityPlayer.getMessages().toString().contains("onRequestPermissionsResult({\"a\":0,\"b\":-1})"));
    }

    @Test
    public void aLaterLaunchShowsTheSplashAdAndThenTheGame() throws Exception {
        RealNameUtils.onPrivacyAgreed();
        // First opened a day ago: open days + 1 reaches ad_splash_on (2).
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // The platform drawn on an earlier launch, confirmed as GlobalApplication.onCreate does.
        Supports.setConfirmPlatform(true, 100);
        Supports.confirmPlatform();
        // The MSDK config, as an earlier launch left it in the app's files.
        Files.copy(Paths.get("stubs/server/www/cdn.example/ads/cn/MSDK/com.huoyu.solitairecardgame.toutiao.json"),
                new File(app.getFilesDir(), DGAdUtils.md5(DGAdConfig.getMaxUrl()) + "1").toPath());

        // With consent already given, no privacy dialog opens and the splash ad is loaded instead.
        SplashActivity splash = launch().get();
        assertNull(Privacy.dialog);
        ViewGroup container = splash.findViewById(com.huoyu.solitairecardgame.toutiao.R.id.splash_ad_container);
        idle(100);
        assertTrue(texts(container).contains("AD"));
        // The game is not started while the ad is showing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(10000);  // the ad is dismissed
        // Once the ad is dismissed, the game starts and the container is emptied.
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aLauncherStartOntoARunningTaskOnlyBringsItForward() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent());
        // Set before setup so onCreate sees that the activity is not the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        // The splash finishes at once and never shows the privacy dialog.
        assertTrue(controller.get().isFinishing());
        assertNull(Privacy.dialog);
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
    }

    /** The next activity started: its class, or the action of the system's one. */
    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; otherwise the component's class name, or the action when
        // the intent names no component.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** Opens the page that the activity started and gives its WebView's URL; back leaves it. */
    private static String openedPage(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // The WebActivity's page is the first child of its content view.
        String url = ((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getUrl();
        // Back must finish the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        return url;
    }

    private static ClickableSpan link(TextView text, String title) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Matches the text covered by the span exactly and returns the first such span, or
            // null if there is none.
            if (title.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                return span;
            }
        }
        return null;
    }

    /**
     * Depth-first collection of every TextView's text under the view, Buttons included, since a
     * Button is a TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The calls ReYun got since the first ones. */
    private static List<String> reyunCalls(int from) throws Exception {
        List<String> calls = new ArrayList<>();
        // Only records from the given index onward; each record names its call under "call".
        for (JSONObject record : Tracking.getRecords().subList(from, Tracking.getRecords().size())) {
            calls.add(record.getString("call"));
        }
        return calls;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aRecreatedActivityGetsTheDialogsOnItsOwnWindow() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Dialogs are created for the first activity, which is then destroyed.
        PermissionsDialog.getInstance(first.get());
        ReConnectDialog.getInstance(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        for (Dialog dialog : new Dialog[] {PermissionsDialog.getInstance(second), ReConnectDialog.getInstance(second)}) {
            dialog.show();
            // Calling getInstance with the new activity must move each dialog to the new
            // activity's window; a matching token shows it is attached there.
            assertEquals(second.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
        }
    }
}
