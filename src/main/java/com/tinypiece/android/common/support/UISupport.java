package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.cocos2d.melteno.template.Utils;

/**
 * The game's full-screen (immersive) mode and status bar.
 */
public class UISupport {
    private static final UISupport sInstance = new UISupport();

    private View mMainView;
    private boolean mShowStatusBar = false;
    private boolean mLightStatusBar = false;

    public static UISupport getInstance() {
        return sInstance;
    }

    /** The game's view, whose window hideSystemUI acts on. */
    public void setMainView(View view) {
        mMainView = view;
    }

    /**
     * Hides the navigation bar, and the status bar unless it is to be shown, until the player
     * swipes them in (immersive sticky). Acts on the main view's window, else on the current
     * activity's.
     */
    public void hideSystemUI() {
        View view = mMainView;
        if (view == null) {
            Activity activity = Utils.getActivity();
            if (activity == null) {
                return;
            }
            view = activity.getWindow().getDecorView();
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!mShowStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else if (mLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        view.setSystemUiVisibility(flags);
    }

    /**
     * Whether the status bar stays visible (the window leaves full-screen mode when it does).
     */
    public void setShowStatusBar(boolean show) {
        mShowStatusBar = show;
        Activity activity = activity();
        if (activity != null) {
            if (show) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Light mode: dark status bar icons, for a light game background.
     */
    public void setStatusBarMode(boolean isLight, Activity activity) {
        mLightStatusBar = isLight;
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private Activity activity() {
        if (mMainView != null) {
            Context context = mMainView.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return Utils.getActivity();
    }
}
