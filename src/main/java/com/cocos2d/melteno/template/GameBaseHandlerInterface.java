/*
 * Declares everything the game asks of its host screen: interstitial, banner, reward video, native
 * and house ads, purchase results, screen tracking, platform checks, the exit dialog and SDK
 * start. The game reaches the implementation through the handler that PubShareService holds.
 * Banner and native calls name their slot by a placement string, and some also take a token. The
 * float results of showAD and showBanner get their meaning from the implementation, not from this
 * contract.
 */
package com.cocos2d.melteno.template;

import android.graphics.Rect;

/**
 * The calls the game makes on its host screen.
 */
public interface GameBaseHandlerInterface {
    void loadHandlerPostMethod(Runnable runnable);

    float showAD(boolean showForceAfter5Game, boolean showForceNew, int delay);

    float showBanner(float interval, boolean showForceAfter5Game, boolean showForceNew, int delay, String placement, String bannerId);

    void pauseMCAdStickee();

    void resumeMCAdStickee();

    void setIsPlayingMiniGame(boolean isPlayingMiniGame);

    boolean isRewardVideoReady();

    void showRewardVideo();

    void resumeNativeAD(String placement);

    void loadEcpm();

    void onIabPurchaseFinished(String productId);

    boolean hasBbanner(String placement);

    void showBbanner(String placement, String token, Rect position, boolean useCache);

    void hideBbanner(String token, boolean randomPos);

    void resumeBbanner(String placement, String token);

    void setADLayoutUp(boolean up);

    void saveAssetsFileToSD(String fileName);

    void startGAIScreenForApp(String screenName);

    boolean isAndroid();

    boolean isAmazon();

    int getPlatform();

    void showExitConfirmDlg();

    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String placement);

    void initSdk();

    boolean hasNativeAdX();

    void showNativeAdX(String token, String placement, int rule);
}
