package com.lanvanex.ads.adapter.utils;

import static com.ixnotia.admediation.splash.SplashMinWindowManager.ANIMATION_TIME;
import static com.ixnotia.admediation.splash.SplashMinWindowManager.rectIn;
import static com.ixnotia.admediation.splash.SplashMinWindowManager.shrinkIntoCorner;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * The splash's "click-eye" small window (GMSplash): when a splash ad turns into a small window, its
 * view leaves the splash container and shrinks from where it was to a small window at the bottom
 * right of the content view.
 */
public class SplashMinWindowManager {

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    private static SplashMinWindowManager sInstance = null;

    private boolean mSupportSplashMinWindow = false;
    /**
     * The window that showMinWindow made, kept so that clearSplashStaticData can take it off the
     * screen.
     */
    private ViewGroup mMinWindow;

    public static synchronized SplashMinWindowManager getInstance() {
        if (null == sInstance) {
            sInstance = new SplashMinWindowManager();
        }
        return sInstance;
    }

    public void setSupportSplashMinWindow(boolean support) {
        mSupportSplashMinWindow = support;
    }

    /**
     * The small window's play has finished: its view goes and nothing of this splash is kept.
     */
    public void clearSplashStaticData() {
        if (mMinWindow != null && mMinWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMinWindow.getParent()).removeView(mMinWindow);
        }
        mMinWindow = null;
        // Support stays off until setSupportSplashMinWindow turns it on for the next splash.
        mSupportSplashMinWindow = false;
    }

    /**
     * Moves splashView into a window over decorView, where it was on the screen, and shrinks it
     * into contentView's bottom right corner. Returns that window, or null when there is nothing to
     * shrink.
     */
    public ViewGroup showMinWindow(GMSplashAd ad, View splashView, ViewGroup decorView, ViewGroup contentView,
                                   final AnimationCallBack callBack) {
        // Unless support is on and every argument is present, nothing happens, not even
        // animationStart.
        if (!mSupportSplashMinWindow || ad == null || splashView == null || decorView == null || contentView == null) {
            return null;
        }
        if (callBack != null) {
            callBack.animationStart(ANIMATION_TIME);
        }
        // rectIn reads the position before shrinkIntoCorner moves the view, so the window starts
        // where the ad was. Only the latest window is kept.
        mMinWindow = shrinkIntoCorner(splashView, decorView, contentView, rectIn(splashView, decorView), new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.animationEnd();
                }
            }
        });
        return mMinWindow;
    }
}
