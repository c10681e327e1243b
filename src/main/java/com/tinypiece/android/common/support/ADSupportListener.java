/*
 * Callbacks that ADSupport makes as mediation placement events arrive: load, show and click for
 * each ad type, dismissals, rewarded video outcomes and the mediation launch. The token is the
 * placement's current top token, or an empty string when it has none.
 */
package com.tinypiece.android.common.support;

/**
 * Ad events for the game screen, each with the placement and the token the game gave it.
 */
public interface ADSupportListener {
    void onPauseDialogDidShow();

    /**
     * ADSupport calls this when the GDT draw screen is dismissed, so the game can bring back the
     * ads it paused for that screen.
     */
    void onPauseDialogDidClose();

    void onBannerDidLoad(String placement, String token);

    void onBannerDidShow(String placement, String token);

    void onBannerDidClick(String placement, String token);

    void onBbannerDidLoad(String placement, String token);

    void onBbannerDidShow(String placement, String token);

    void onBbannerDidClick(String placement, String token);

    void onInterstitialDidLoad(String placement, String token);

    void onInterstitialDidShow(String placement, String token);

    void onInterstitialDidClick(String placement, String token);

    void onInterstitialDidDismiss(String placement, String token);

    void onVideoDidLoad(String placement, String token);

    void onVideoDidShow(String placement, String token);

    void onVideoDidClick(String placement, String token);

    /**
     * Comes from a rewarded video placement's dismissal; a dismissed interstitial goes to
     * onInterstitialDidDismiss instead.
     */
    void onVideoDidClose(String placement, String token);

    void onVideoDidComplete(String placement, String token);

    /**
     * Called both when a rewarded video fails to show and when it fails to play, so one handler
     * covers either failure.
     */
    void onVideoDidFailToPlay(String placement, String token);

    void onNativeDidLoad(String placement, String token);

    void onNativeDidShow(String placement, String token);

    void onNativeDidClick(String placement, String token);

    /**
     * Runs after ADSupport has tried to build the native and draw placements from the MSDK config.
     */
    void onAdMediationDidLaunch();

    void onExitDialogDidCancel();

    void tapjoyContentIsReady();

    void addTapjoyCurrency(int amount);
}
