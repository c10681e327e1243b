package com.ixnotia.admediation.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * Hand-over of a splash ad to a small window between the splash screen and the game screen: the
 * splash screen leaves its ad view here (setSplashInfo) as it opens the game screen, which shrinks
 * it from where it was into a small window (showMinWindowInTwoActivity). It also holds the state
 * that the splash ad's skip and dismiss callbacks share.
 */
public class SplashMinWindowManager {

    /** How long the shrink animation runs, in milliseconds. */
    public static final int ANIMATION_TIME = 300;
    /** The small window's width as a part of the content view's width. */
    private static final float WINDOW_WIDTH_RATIO = 0.3f;
    /**
     * Gap in pixels between the small window and the content view's right and bottom edges.
     */
    private static final int MARGIN = 32;

    /**
     * Told when the shrink starts, with its length in milliseconds, and again once it has ended.
     */
    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    private static SplashMinWindowManager sInstance = null;

    private boolean mIsCloseOrDismiss = false;
    private boolean mSupportSplashMinWindow = false;
    private GMSplashAd mSplashAd;
    private View mSplashView;
    /** Where the splash view was in the splash screen's window: left, top, width, height. */
    private int[] mSplashRect;
    private AnimationCallBack mAnimationCallBack;
    /**
     * The window that showMinWindowInTwoActivity made, kept so that closeSplash can take it out of
     * its parent.
     */
    private View mMinWindow;

    public static synchronized SplashMinWindowManager getInstance() {
        if (null == sInstance) {
            sInstance = new SplashMinWindowManager();
        }
        return sInstance;
    }

    /**
     * Set by the first of skip and dismiss, so that the splash reports its dismissal once.
     */
    public boolean getIsCloseOrDismiss() {
        return mIsCloseOrDismiss;
    }

    public void setIsCloseOrDismiss(boolean closeOrDismiss) {
        mIsCloseOrDismiss = closeOrDismiss;
    }

    public void setSupportSplashMinWindow(boolean support) {
        mSupportSplashMinWindow = support;
    }

    public GMSplashAd getSplashAd() {
        return mSplashAd;
    }

    public void setAnimationCallBack(AnimationCallBack callBack) {
        mAnimationCallBack = callBack;
    }

    /**
     * Keeps the splash ad and its view, and where the view is in the splash screen's window.
     */
    public void setSplashInfo(GMSplashAd splashAd, View splashView, View decorView) {
        mSplashAd = splashAd;
        mSplashView = splashView;
        // The rect is taken now, while splashView is still in the splash screen's decor view; the
        // small window starts from it.
        mSplashRect = rectIn(splashView, decorView);
    }

    /**
     * Where splashView is in decorView: left, top, width, height (the decor view's size while
     * the splash view has none).
     */
    public static int[] rectIn(View splashView, View decorView) {
        int[] view = new int[2];
        int[] decor = new int[2];
        splashView.getLocationOnScreen(view);
        decorView.getLocationOnScreen(decor);
        // Offsets are relative to the decor view: a view at screen (0, 120) in a decor at (0, 60)
        // gives left 0 and top 60.
        return new int[] {view[0] - decor[0], view[1] - decor[1],
                splashView.getWidth() > 0 ? splashView.getWidth() : decorView.getWidth(),
                splashView.getHeight() > 0 ? splashView.getHeight() : decorView.getHeight()};
    }

    /**
     * Puts the kept splash view over decorView where it was, and shrinks it into contentView's
     * bottom right corner, telling the animation callback. Returns the small window, or null when
     * there is no splash view to shrink or the splash does not support a small window.
     */
    public View showMinWindowInTwoActivity(ViewGroup decorView, ViewGroup contentView) {
        // Unless support is on and every piece is present, nothing moves and no callback runs.
        if (!mSupportSplashMinWindow || mSplashAd == null || mSplashView == null || decorView == null
                || contentView == null) {
            return null;
        }
        // Read once here, so the end callback reaches this listener even if the field is changed
        // or cleared during the animation.
        final AnimationCallBack callBack = mAnimationCallBack;
        if (callBack != null) {
            callBack.animationStart(ANIMATION_TIME);
        }
        // mSplashRect is set together with mSplashView in setSplashInfo, so it is present whenever
        // the view is.
        View window = shrinkIntoCorner(mSplashView, decorView, contentView, mSplashRect, new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.animationEnd();
                }
            }
        });
        mMinWindow = window;
        return window;
    }

    /**
     * Moves splashView into a window over decorView at rect (left, top, width, height in the
     * decor view) and shrinks that window into contentView's bottom right corner in ANIMATION_TIME
     * ms, then runs end. Returns the window.
     */
    public static FrameLayout shrinkIntoCorner(View splashView, ViewGroup decorView, ViewGroup contentView,
                                               int[] rect, Runnable end) {
        // A view has one parent, and addView below throws IllegalStateException while splashView
        // still has one.
        if (splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        FrameLayout window = new FrameLayout(decorView.getContext());
        window.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int width = rect[2];
        int height = rect[3];
        // The window takes the splash view's old size, so before scaling it covers exactly where
        // the ad was.
        decorView.addView(window, new ViewGroup.LayoutParams(width, height));
        // Scaling about the top left corner means the translation alone decides where the scaled
        // window ends up.
        window.setPivotX(0);
        window.setPivotY(0);
        // The decor view puts the window at its top left, and the translation moves it back to the
        // ad's old spot.
        window.setTranslationX(rect[0]);
        window.setTranslationY(rect[1]);
        int[] decor = new int[2];
        int[] to = new int[2];
        decorView.getLocationOnScreen(decor);
        contentView.getLocationOnScreen(to);
        // Example: content 1080 wide and window 720 wide give 1080 * 0.3 / 720 = 0.45, which makes
        // the window 324 wide. A zero width falls back to 0.3 and so avoids dividing by zero.
        float scale = width > 0 ? contentView.getWidth() * WINDOW_WIDTH_RATIO / width : WINDOW_WIDTH_RATIO;
        // The targets put the scaled window's right and bottom edges MARGIN inside the content
        // view. With the content at decor x 0, x is 1080 - 324 - 32 = 724. withEndAction runs end
        // only if the animation is not cancelled.
        window.animate()
                .scaleX(scale).scaleY(scale)
                .translationX(to[0] - decor[0] + contentView.getWidth() - width * scale - MARGIN)
                .translationY(to[1] - decor[1] + contentView.getHeight() - height * scale - MARGIN)
                .setDuration(ANIMATION_TIME)
                .withEndAction(end);
        return window;
    }

    /**
     * The hand-over is over: nothing of this splash is kept, and the next splash reports its
     * dismissal again.
     */
    public void clearSplashStaticData() {
        // The small window stays in its parent and mSupportSplashMinWindow is not reset here;
        // closeSplash does both.
        mSplashAd = null;
        mSplashView = null;
        mMinWindow = null;
        mAnimationCallBack = null;
        mIsCloseOrDismiss = false;
    }

    /**
     * A later skip or dismiss closes the splash: its small window goes and the hand-over ends.
     */
    public void closeSplash() {
        // The window is taken out while mMinWindow still points to it, because
        // clearSplashStaticData drops the reference.
        if (mMinWindow != null && mMinWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMinWindow.getParent()).removeView(mMinWindow);
        }
        // Stays off until setSupportSplashMinWindow turns it on for the next splash.
        mSupportSplashMinWindow = false;
        clearSplashStaticData();
    }
}
