/*
 * Static helpers that the game side calls to read and change Android device and window state: OS
 * settings, status bar height, clipboard, vibration, system gesture exclusion, navigation mode,
 * status bar style and the display cutout safe area. The methods that change views post their work
 * through Utils.getHandler() or Utils.run and return at once. Most getters read state directly and
 * fall back to 0, false or an all-zero rect when something fails. The only shared state is
 * isLightMode, which the task posted by setStatusBarMode writes.
 */
package com.zenbevio.melteno;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import com.cocos2d.melteno.template.SHNotification;
import com.cocos2d.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.UISupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UnitySystem {
    /**
     * Holds the last mode passed to setStatusBarMode, and stays false until that method's posted
     * task has run.
     */
    public static boolean isLightMode = false;

    /**
     * Reads an integer from Settings.System. If the read throws, for example because the setting
     * is absent, USER_ROTATION is answered from the current configuration: portrait gives 0,
     * landscape gives 1, and anything else gives 0. Every other name gives 0.
     */
    public static int getOSSetting(String name) {
        try {
            return Settings.System.getInt(Utils.getActivity().getContentResolver(), name);
        } catch (Exception e) {
            if (name.equals(Settings.System.USER_ROTATION)) {
                if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return 0;
                } else if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return 1;
                }
            }

            return 0;
        }
    }

    /**
     * 创建本地通知的渠道
     */
    public static void createNotificationDefaultChannel() {
        Utils.run(new Runnable() {
            public void run() {
                SHNotification.createNotificationDefaultChannel(Utils.getContext());
            }
        });
    }

    public static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            // Looks up the framework's status_bar_height dimen by name. getIdentifier returns 0
            // when no such resource exists, and then, as on any exception, the method returns 0.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0)
                return resources.getDimensionPixelSize(id);
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * 复制数据到剪切板
     */
    public static boolean copyTextToClipboard(String text) {
        try {
            // requireNonNull turns a missing context into an exception, so that case, like any
            // clipboard failure, ends in returning false.
            ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(DGAdUtils.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSupportsVibration() {
        final Vibrator vibrator = (Vibrator) Utils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            return true;
        }
        return false;
    }

    /**
     * Note: SystemGestureExclusionRect only takes effect on Android Q (API 29) and above.
     *
     * @param isEnable false excludes the whole screen from system gesture detection
     */
    public static void setEnableSlideBack(final boolean isEnable) {
        // The exclusion is applied later on the handler's thread, so this method returns before it
        // takes effect. Any failure in that task is swallowed.
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Below API 29 the task does nothing.
                    if (Build.VERSION.SDK_INT >= 29) {
                        ArrayList<Rect> rects = new ArrayList<>();

                        if (isEnable) {
                            // An empty rect replaces any exclusion set before, so system back
                            // gestures work across the whole screen again.
                            rects.add(new Rect(0, 0, 0, 0));
                        } else {
                            // To disable gestures, the code takes the screen width and height from
                            // DGAdDips as dips, converts them to pixels and truncates them, then
                            // excludes the rect from the origin to that size.
                            int width = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(Utils.getActivity()), Utils.getActivity());
                            int height = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenHeightAsIntDips(Utils.getActivity()), Utils.getActivity());
                            rects.add(new Rect(0, 0, width, height));
                        }

                        Utils.getActivity().getWindow().getDecorView().setSystemGestureExclusionRects(rects);
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    public static boolean isGestureMode() {
        boolean isGestureMode = false;
        try {
            // Below API 29 the result is always false.
            if (Build.VERSION.SDK_INT < 29) return isGestureMode;
            // The result is true only when Settings.Secure navigation_mode equals 2. A missing
            // setting reads as -1, so it gives false.
            isGestureMode = Settings.Secure.getInt(Utils.getActivity().getContentResolver(), "navigation_mode", -1) == 2;

        } catch (Exception ignored) {
        }
        return isGestureMode;
    }

    public static void setStatusBarMode(final boolean isLight) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // isLightMode is written on the handler's thread, so a read right after calling
                // setStatusBarMode may still see the old value.
                isLightMode = isLight;
                UISupport.getInstance().setShowStatusBar(true);
                UISupport.getInstance().setStatusBarMode(isLight, Utils.getActivity());
                UISupport.getInstance().hideSystemUI();
            }
        });
    }

    /**
     * Returns the safe rect as the string form of [left, top, right, bottom] in pixels. It returns
     * "[0, 0, 0, 0]" when the API is below 28, when the activity, window, decor view, insets or
     * cutout is missing, or when the cutout has no bounding rects. Left and top are the cutout's
     * safe insets, while right and bottom are edge coordinates. For example, on a 1080x2400
     * display with a top inset of 80 and no other insets, the result is "[0, 80, 1080, 2400]".
     */
    public static String getSafeArea() {
        int[] posData = new int[]{0, 0, 0, 0};

        if (Build.VERSION.SDK_INT < 28) {
            return Arrays.toString(posData).trim();
        }

        if (Utils.getActivity() == null) {
            return Arrays.toString(posData).trim();
        }

        Window window = Utils.getActivity().getWindow();
        if (window == null) {
            return Arrays.toString(posData).trim();
        }

        if (window.getDecorView() == null) {
            return Arrays.toString(posData).trim();
        }

        if (window.getDecorView().getRootWindowInsets() == null) {
            return Arrays.toString(posData).trim();
        }

        DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
        if (displayCutout == null) {
            return Arrays.toString(posData).trim();
        }

        List<Rect> notchRects = displayCutout.getBoundingRects();

        WindowManager manager = (WindowManager) Utils.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, so right and bottom are measured from the
        // physical screen edges.
        display.getRealMetrics(metrics);

        //屏幕当前分辨率
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        if (notchRects != null && notchRects.size() != 0) {
            //安全区域距离屏幕左边的距离 SafeRect.left;
            posData[0] = displayCutout.getSafeInsetLeft();
            //安全区域距离屏幕右边的距离 SafeRect.right;
            posData[2] = displayWidth - displayCutout.getSafeInsetRight();
            //安全区域距离屏幕顶部的距离 SafeRect.top;
            posData[1] = displayCutout.getSafeInsetTop();
            //安全区域距离屏幕底部部的距离 SafeRect.bottom;
            posData[3] = displayHeight - displayCutout.getSafeInsetBottom();

        }

        return Arrays.toString(posData).trim();
    }
}
