package com.lanvanex.ads.adapter.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * The splash's "click-eye" small window (GMSplash): when a splash ad turns into a small window, its
 * view leaves the splash container and shrinks from where it was to a small window at the bottom
 * right of the content view.
 */
public class SplashMinWindowManager {

    /** How long the shrink animation runs, in milliseconds. */
    private static final int ANIMATION_TIME = 300;
    /** The small window's width as a part of the content view's width. */
    private static final float WINDOW_WIDTH_RATIO = 0.3f;
    private static final int MARGIN = 32;

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    private static SplashMinWindowManager sInstance = null;

    private boolean mSupportSplashMinWindow = false;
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
        mSupportSplashMinWindow = false;
    }

    /**
     * Moves splashView into a window over decorView, where it was on the screen, and shrinks it
     * into contentView's bottom right corner. Returns that window, or null when there is nothing to
     * shrink.
     */
    public ViewGroup showMinWindow(GMSplashAd ad, View splashView, ViewGroup decorView, ViewGroup contentView,
                                   final AnimationCallBack callBack) {
        if (!mSupportSplashMinWindow || ad == null || splashView == null || decorView == null || contentView == null) {
            return null;
        }
        int[] from = new int[2];
        int[] decor = new int[2];
        int[] to = new int[2];
        splashView.getLocationOnScreen(from);
        decorView.getLocationOnScreen(decor);
        contentView.getLocationOnScreen(to);
        int width = splashView.getWidth() > 0 ? splashView.getWidth() : decorView.getWidth();
        int height = splashView.getHeight() > 0 ? splashView.getHeight() : decorView.getHeight();
        if (splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        mMinWindow = new FrameLayout(decorView.getContext());
        mMinWindow.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(mMinWindow, new ViewGroup.LayoutParams(width, height));
        mMinWindow.setPivotX(0);
        mMinWindow.setPivotY(0);
        mMinWindow.setTranslationX(from[0] - decor[0]);
        mMinWindow.setTranslationY(from[1] - decor[1]);
        float scale = width > 0 ? contentView.getWidth() * WINDOW_WIDTH_RATIO / width : WINDOW_WIDTH_RATIO;
        if (callBack != null) {
            callBack.animationStart(ANIMATION_TIME);
        }
        mMinWindow.animate()
                .scaleX(scale).scaleY(scale)
                .translationX(to[0] - decor[0] + contentView.getWidth() - width * scale - MARGIN)
                .translationY(to[1] - decor[1] + contentView.getHeight() - height * scale - MARGIN)
                .setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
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
