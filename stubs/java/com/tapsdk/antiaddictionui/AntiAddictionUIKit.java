package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

/**
 * Stand-in for the TapTap anti-addiction kit's UI (com.tapsdk.antiaddictionui), a sign-in
 * service. startup shows a plain real-name window whose only button closes it, which answers 9002
 * (window closed), as a player who closes it would. It never verifies a player by itself: only a
 * test's own call to respond(code) makes it answer anything else, success (500) included.
 */
public class AntiAddictionUIKit {
    public static final int CODE_WINDOW_CLOSED = 9002;

    private static String sGameIdentifier;
    private static AntiAddictionFunctionConfig sConfig;
    private static AntiAddictionUICallback sCallback;
    private static String sUserIdentifier;
    private static int sStartupCount;
    private static int sEnterCount;
    private static int sLeaveCount;
    private static int sLogoutCount;
    private static AlertDialog sDialog;

    public static void init(Activity activity, String gameIdentifier, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback callback) {
        sGameIdentifier = gameIdentifier;
        sConfig = config;
        sCallback = callback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        sUserIdentifier = userIdentifier;
        sStartupCount++;
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setMessage("TapTap 实名认证（替身）")
                .setCancelable(false)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sDialog = null;
                        respond(CODE_WINDOW_CLOSED);
                    }
                })
                .show();
    }

    public static void logout() {
        sLogoutCount++;
        sUserIdentifier = null;
    }

    public static void enterGame() {
        sEnterCount++;
    }

    public static void leaveGame() {
        sLeaveCount++;
    }

    /**
     * The kit answers with this code: the close button answers 9002; tests call it (it is not
     * public, so the start cannot) for the answers the real service would give after the player's
     * step.
     */
    static void respond(int code) {
        dismiss();
        if (sCallback != null) {
            sCallback.onCallback(code, new HashMap<String, Object>());
        }
    }

    public static String getUserIdentifier() {
        return sUserIdentifier;
    }

    public static int getStartupCount() {
        return sStartupCount;
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    private static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
