/*
 * Checks RealNameUtils against AntiAddictionUIKit under a plain Application. appConfig plants the
 * rna_on and rna_close flags in AppConfig's sAssetConfig, init either starts the kit or lets the
 * player in, and respond feeds the kit's answer codes back by reflection. Each test compares the
 * kit's startup count with its value before init. Afterwards it reads isRealNameSuccess, the
 * stored player id and AppLog's register event.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J6: the real-name check as the app config's rna_on / rna_close say, and the kit's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealNameTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Utils and DGAdUtils get the context before the activity is built, and Utils then gets
        // the activity, so init finds both in place.
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        DGAdUtils.setContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        // Clears the flag an earlier test may have left set, so this test's init runs anew.
        RealNameUtils.getInstance().isInit = false;
    }

    /** The app config in use (as if it were the bundled one). */
    private static void appConfig(boolean rnaOn, boolean rnaClose) throws Exception {
        // The flags sit under game_function_setting. Writing sAssetConfig by reflection replaces
        // whatever that static field held.
        Field field = AppConfig.class.getDeclaredField("sAssetConfig");
        field.setAccessible(true);
        field.set(null, new JSONObject().put("game_function_setting",
                new JSONObject().put("rna_on", rnaOn).put("rna_close", rnaClose)));
    }

    private static void idle() {
        // Runs posted main-looper work, so answers that post to it are handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean registered() {
        // Any register event in AppLog's record counts.
        for (JSONObject event : AppLog.getEvents()) {
            if ("register".equals(event.optString("event"))) return true;
        }
        return false;
    }

    @Test
    public void withRnaOnTheKitDecidesAndClosingReprompts() throws Exception {
        appConfig(true, false);
        int startups = AntiAddictionUIKit.getStartupCount();
        RealNameUtils.getInstance().init(activity);
        // The player id the kit started with, kept to compare across restarts.
        String id = AntiAddictionUIKit.getUserIdentifier();
        assertEquals(startups + 1, AntiAddictionUIKit.getStartupCount());
        assertTrue(AntiAddictionUIKit.isShowing());

        // 9002 (window closed) without rna_close: asked again, not let in
        respond(AntiAddictionUIKit.CODE_WINDOW_CLOSED);
        // The reprompt shows as one more startup: startups + 2 counts both init and the retry.
        idle();
        assertEquals(startups + 2, AntiAddictionUIKit.getStartupCount());
        assertFalse(RealNameUtils.isRealNameSuccess());

        // 1000 (logout): restarts with the same player id; 1001 (switch account): with a new one
        respond(1000);
        assertEquals(id, AntiAddictionUIKit.getUserIdentifier());
        respond(1001);
        String newId = AntiAddictionUIKit.getUserIdentifier();
        assertNotEquals(id, newId);
        // Neither restart lets the player in.
        assertFalse(RealNameUtils.isRealNameSuccess());

        // 500: verified, stored once with the player id, registered
        respond(500);
        idle();
        assertTrue(RealNameUtils.isRealNameSuccess());
        // The stored id is newId, from the account switch, not the first id.
        assertEquals(newId, com.zenbevio.melteno.UserPrefs.getStringForKey("USER_IDENTIFIER", ""));
        assertTrue(registered());
    }

    @Test
    public void rnaCloseLetsThePlayerInWhenTheWindowIsClosed() throws Exception {
        appConfig(true, true);
        RealNameUtils.getInstance().init(activity);
        assertFalse(RealNameUtils.isRealNameSuccess());
        // With rna_close set, the closed window counts as success.
        respond(AntiAddictionUIKit.CODE_WINDOW_CLOSED);
        idle();
        assertTrue(RealNameUtils.isRealNameSuccess());
    }

    @Test
    public void withRnaOffThePlayerIsLetInAtOnce() throws Exception {
        appConfig(false, false);
        int startups = AntiAddictionUIKit.getStartupCount();
        RealNameUtils.getInstance().init(activity);
        idle();
        // The count is unchanged, so with rna_on false the kit never starts.
        assertEquals(startups, AntiAddictionUIKit.getStartupCount());
        assertTrue(RealNameUtils.isRealNameSuccess());
    }

    /** The kit's answer after the player's step, which only a test may give. */
    private static void respond(int code) throws Exception {
        // respond is looked up as declared on AntiAddictionUIKit and invoked with a null receiver,
        // so it must be static. Codes such as 500 or 1001 are passed straight through.
        java.lang.reflect.Method respond = AntiAddictionUIKit.class.getDeclaredMethod("respond", int.class);
        respond.setAccessible(true);
        respond.invoke(null, code);
    }
}
