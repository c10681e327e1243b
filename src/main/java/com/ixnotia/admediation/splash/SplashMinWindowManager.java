package com.ixnotia.admediation.splash;

/**
 * Hand-over of a splash ad to a small window between the splash screen and the game screen. This
 * part holds the state that the splash ad's skip and dismiss callbacks share.
 */
public class SplashMinWindowManager {

    private static SplashMinWindowManager sInstance = null;

    private boolean mIsCloseOrDismiss = false;
    private boolean mSupportSplashMinWindow = false;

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

    /**
     * A later skip or dismiss closes the splash: the hand-over to the small window ends.
     */
    public void closeSplash() {
        mSupportSplashMinWindow = false;
    }
}
