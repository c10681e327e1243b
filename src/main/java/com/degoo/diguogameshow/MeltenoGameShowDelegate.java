/*
 * Callbacks from the house ads to the game screen for the More, banner, native, interstitial,
 * alert, start-interstitial and stickee ads, most keyed by a placement or an ad id. The two
 * boolean methods ask the implementer whether an interstitial or the More view may be shown.
 */
package com.degoo.diguogameshow;

/**
 * What the house ads tell the game screen.
 */
public interface MeltenoGameShowDelegate {
    void didDisplayMore(String placement);

    void didClickMore(String placement);

    /**
     * Carries two counts rather than a placement.
     */
    void didRefreshMore(long clicks, long shows);

    void didReciveError(String placement, String error, String message);

    void didDisplayBanner(String placement, FGAppItem item);

    void didHideBanner(String placement);

    void didClickBanner(String placement, FGAppItem item);

    void didDisplayNative(String placement);

    void didClickNative(String placement);

    void didHideNative(String placement);

    void didDisplayInterstitial(String placement, FGAppItem item);

    void didClickInterstitial(String placement, FGAppItem item);

    void didCloseInterstitial();

    void didDisplayAlert(String placement);

    void didClickAlert(String placement);

    void didCacheAlertData();

    boolean shouldDisplayInterstitial();

    boolean shouldDisplayMore();

    void didDisplayStartInterstitial(String adId);

    void didClickStartInterstitial(String adId);

    void didDisplayStickee(String adId);

    void didClickStickee(String adId);
}
