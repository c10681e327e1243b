package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cocos2d.melteno.template.NativeHelper;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdDrawPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.ylh.DGYLHDrawPlacement;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONObject;

/**
 * The ad layer as the game screen sees it: every call goes to the mediation manager and its
 * placements, and their events come back as ADSupportListener calls and, with the shown ad's
 * details, as AdSupportListenerEx calls.
 *
 * Placements: banner_0, fullscreen_0, halfscreen_0 and rewardedvideo_0 are the manager's. The
 * native ad is native_0 and the draw ad draw_0 of the MSDK config, built here at launch: draw_0's
 * unit_id on GroMore, its ylh_unit_id (GDT, shown by YlhDrawActivity) on TradPlus.
 */
public class ADSupport implements DGAdMediationManager.DGAdMediationManagerListener,
        DGAdPlacement.DGAdPlacementListener, DGAdMediationManager.DGAdListener {
    private static final String BANNER = "banner_0";
    private static final String INTERSTITIAL = "fullscreen_0";
    private static final String REWARDED_VIDEO = "rewardedvideo_0";
    private static final String NATIVE = "native_0";
    private static final String DRAW = "draw_0";

    private static ADSupport sInstance;

    private Activity mActivity;
    private ADSupportListener mListener;
    private AdSupportListenerEx mAdListener;
    private boolean mSuspend = false;
    private boolean mBannerShown = false;
    private boolean mNativeShown = false;
    private String mRewardedVideoToken;

    private DGAdNativePlacement mNativePlacement;
    private DGAdDrawPlacement mDrawPlacement;
    private DGYLHDrawPlacement mYlhDrawPlacement;

    /**
     * Details of one ad, in the terms the reporting code uses.
     */
    public static class AdInfo {
        private final DGAdInfo mInfo;

        public AdInfo(DGAdInfo info) {
            mInfo = info;
        }

        public String getAdType() {
            return DGAdConfig.adTypeToString(mInfo.getAdType());
        }

        public String getTransactionId() {
            return mInfo.getTransactionId();
        }

        public String getPlatform() {
            return DGAdConfig.platformToString(mInfo.getPlatform());
        }

        public String getNetworkPlacementId() {
            return mInfo.getNetworkPlacementId();
        }

        public String getUnitId() {
            return mInfo.getAdUnitId();
        }

        /**
         * The eCPM in CNY x 100, as the ad networks report it.
         */
        public double getPrice() {
            return mInfo.getPrice();
        }

        public DGAdCacheGroupGrade getAdGrade() {
            return mInfo.getGrade();
        }

        public String getCurrency() {
            return mInfo.getCurrency();
        }

        public boolean getIsSubs() {
            return mInfo.getIsSubs();
        }

        public boolean isFullScreenAd() {
            return mInfo.getAdType().isFullScreenAd();
        }

        public boolean isBanner() {
            return mInfo.getAdType().isBanner();
        }

        public boolean isInterstitialAd() {
            return mInfo.getAdType() == DGAdType.Interstitial;
        }

        public boolean isRewardedAd() {
            return mInfo.getAdType() == DGAdType.RewardedVideo;
        }

        public boolean isHighGradeAd() {
            return mInfo.getGrade() == DGAdCacheGroupGrade.High;
        }

        public boolean isFacebookAd() {
            return mInfo.getPlatform() == DGAdPlatform.Facebook;
        }
    }

    public static synchronized ADSupport getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADSupport();
        }
        if (context instanceof Activity) {
            sInstance.mActivity = (Activity) context;
        }
        return sInstance;
    }

    private DGAdMediationManager manager() {
        return DGAdMediationManager.getInstance();
    }

    /**
     * Every call and event here runs on the UI thread, so the game's handler is not needed.
     */
    public void setGameHandle(Handler handler) {
    }

    /**
     * The ads are laid out over the whole ad layer that holds the banner layout (the banner at the
     * bottom, native ads in their rect).
     */
    public void setBannerContentLayout(RelativeLayout layout) {
        manager().setContentView(layout.getParent() instanceof RelativeLayout ? (View) layout.getParent() : layout);
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void setAdListener(AdSupportListenerEx listener) {
        mAdListener = listener;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(delegate);
    }

    /**
     * No house-ad banner is in this build.
     */
    public void setAutoSpreadBanner(boolean autoSpread) {
    }

    /**
     * While suspended (the screen is in the background) no ad is put on screen.
     */
    public void setSuspend(boolean suspend) {
        mSuspend = suspend;
    }

    /**
     * Starts the mediation: builds the placements from the MSDK config and loads them.
     */
    public void loadEcpm() {
        manager().setListener(this);
        manager().onCreate(mActivity, "");
    }

    /* Banner */

    /**
     * Shows the banner at the bottom of the banner layer after delay milliseconds; returns the
     * banner's height in pixels.
     */
    public float showBanner(float interval, boolean showForceAfter5Game, boolean showForceNew, int delay,
                            String placement, String bannerId) {
        if (!mSuspend) {
            mBannerShown = true;
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    manager().showBanner(BANNER, false, true);
                }
            }, Math.max(delay, 0));
        }
        return DGAdBannerView.getBannerHeightInPixels();
    }

    public void pauseADBanner() {
        manager().hidePlacement(BANNER);
        manager().pauseRefreshTimer(BANNER);
    }

    public void resumeADBanner() {
        if (mBannerShown && !mSuspend) {
            manager().showBanner(BANNER, false, true);
            manager().resumeRefreshTimer(BANNER);
        }
    }

    /* Activity lifecycle */

    public void onStart() {
        manager().onStart(mActivity);
    }

    public void onResume() {
        mSuspend = false;
        manager().onResume(mActivity);
    }

    public void onPause() {
        manager().onPause(mActivity);
    }

    public void onStop() {
        manager().onStop(mActivity);
    }

    public void onRestart() {
        manager().onRestart(mActivity);
    }

    public void onDestroy() {
        manager().onDestroy(mActivity);
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        return manager().onBackPressed(mActivity);
    }

    /* Interstitial */

    private static String interstitialOf(String interstitialId) {
        return TextUtils.isEmpty(interstitialId) ? INTERSTITIAL : interstitialId;
    }

    /**
     * Shows the interstitial interstitialId (fullscreen_0 when none is named) for the game's
     * placement; false when none is cached, in which case the placement reports it.
     */
    public boolean showGameInterstitialAd(String interstitialId, String placement) {
        String id = interstitialOf(interstitialId);
        if (mSuspend) {
            return false;
        }
        boolean cached = manager().hasCached(id);
        manager().setToken(id, placement);
        manager().showPlacement(id);
        return cached;
    }

    public boolean isGameInterstitialAdReady(String placement) {
        return manager().hasCached(INTERSTITIAL);
    }

    public boolean showAdWithPlatforms(String interstitialId, String placement, long timeoutInMilliSec) {
        return showGameInterstitialAd(interstitialId, placement);
    }

    public boolean hasAdWithPlatforms(String interstitialId, long timeoutInMilliSec) {
        return manager().hasCached(interstitialOf(interstitialId));
    }

    /**
     * No rewarded interstitial placement is built, so there is never one to show.
     */
    public boolean showRewardedGameInterstitialAd() {
        return false;
    }

    public boolean isGameRewardedInterstitialAdReady() {
        return false;
    }

    /* Rewarded video */

    public boolean isRewardVideoReady() {
        return manager().hasCached(REWARDED_VIDEO);
    }

    public void showRewardVideo() {
        if (mSuspend) {
            return;
        }
        manager().setToken(REWARDED_VIDEO, mRewardedVideoToken);
        manager().showPlacement(REWARDED_VIDEO);
    }

    public void setRewardedVideoToken(String token) {
        mRewardedVideoToken = token;
    }

    /* Native */

    public boolean hasNativeAd() {
        return mNativePlacement != null && mNativePlacement.hasCached();
    }

    /**
     * No AdMob native ad is in this build.
     */
    public boolean hasAdmobNativeAd() {
        return false;
    }

    public void setNativeAdRect(float x, float y, float w, float h, boolean isPortrait) {
        if (mNativePlacement != null) {
            mNativePlacement.setRect(x, y, w, h, isPortrait);
        }
    }

    /**
     * Shows the loaded native ad in its rect; with none loaded nothing is shown (the placement
     * would not show a fill that comes after the show).
     */
    public void showNativeAd(String placementId, String id) {
        if (hasNativeAd() && !mSuspend) {
            mNativePlacement.getTokens().set(id);
            mNativePlacement.showAD(true);
            mNativeShown = true;
        }
    }

    /**
     * Hides the native ad; the placement loads the next one.
     */
    public void hideNativeAd(boolean showExitDialog) {
        if (mNativePlacement != null) {
            mNativeShown = false;
            mNativePlacement.hideAD();
        }
    }

    public void doPresentAnimation(NativeHelper.NativeAnimation animationType, long totalTime) {
    }

    /**
     * Takes the shown native ad off the screen, keeping it for resumeNativeAd.
     */
    public void pauseNativeAd() {
        if (mNativePlacement != null) {
            mNativePlacement.pause();
            mNativePlacement.getContentLayout().setVisibility(View.GONE);
        }
    }

    public void resumeNativeAd() {
        if (mNativePlacement != null) {
            mNativePlacement.resume();
            if (mNativeShown && mNativePlacement.getContentLayout().getChildCount() > 0) {
                mNativePlacement.getContentLayout().setVisibility(View.VISIBLE);
            }
        }
    }

    public void resumeNativeAd(String placement) {
        resumeNativeAd();
    }

    /* Draw ad (native ad X) */

    public boolean hasNativeAdX() {
        if (mDrawPlacement != null) {
            return mDrawPlacement.hasCached();
        }
        return mYlhDrawPlacement != null && mYlhDrawPlacement.hasCached();
    }

    public void showNativeAdX(String token, String placement, int rule) {
        if (mSuspend) {
            return;
        }
        if (mDrawPlacement != null) {
            mDrawPlacement.getTokens().set(token);
            mDrawPlacement.showAD(false);
        } else if (mYlhDrawPlacement != null) {
            mYlhDrawPlacement.showAD(false);
        }
    }

    /* Exit dialog and Tapjoy: neither is in this build. */

    public void pauseExitDialog() {
    }

    public void resumeExitDialog() {
    }

    public boolean hasTapjoyRewards() {
        return false;
    }

    public void showTapjoyRewards() {
    }

    /* Bbanner: the manager answers for the placement the game names; only banner_0 is built, no Bbanner. */

    public boolean hasBbanner(String placement) {
        DGAdPlacement p = manager().getPlacement(placement);
        return p != null && p.getAdtype() == DGAdType.Bbanner && p.hasCached();
    }

    public void showBbanner(String placement, String token, Rect position, boolean useCache) {
        manager().setToken(placement, token);
        manager().showBbanner(placement, position, useCache);
    }

    public void hideBbanner(String token, boolean randomPos) {
        manager().hideBbanner(token, randomPos);
    }

    public void resumeBbanner(String placement, String token) {
        manager().resumeBbanner(placement, token);
    }

    public void pauseBbanner() {
    }

    public void resumeBbanner() {
    }

    /* House ads */

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String placement) {
        if (!mSuspend) {
            MeltenoGameShow.showInterstitial(placement);
        }
    }

    /* DGAdMediationManagerListener */

    /**
     * The native and draw placements of the MSDK config are built once the manager has launched.
     */
    @Override
    public void onAdMediationDidLaunch() {
        JSONObject config = DGAdConfig.getInstance().getMaxConfig();
        if (config != null && mNativePlacement == null) {
            JSONObject nativeConfig = config.optJSONObject(NATIVE);
            if (nativeConfig != null && Supports.isShowTT()) {
                mNativePlacement = new DGAdNativePlacement(NATIVE, nativeConfig.optString("unit_id"));
                // Its white frame stays off the screen until an ad is shown in it.
                mNativePlacement.getContentLayout().setVisibility(View.GONE);
                mNativePlacement.setListener(this);
                mNativePlacement.loadAd(mActivity);
            }
            JSONObject drawConfig = config.optJSONObject(DRAW);
            if (drawConfig != null) {
                if (Supports.isShowTT()) {
                    mDrawPlacement = new DGAdDrawPlacement(DRAW, drawConfig.optString("unit_id"));
                    // It shows full screen; the frame it also puts its loaded ad in stays off the screen.
                    mDrawPlacement.getContentLayout().setVisibility(View.GONE);
                    mDrawPlacement.setListener(this);
                    mDrawPlacement.loadAd(mActivity);
                } else {
                    mYlhDrawPlacement = new DGYLHDrawPlacement(DRAW, drawConfig.optString("ylh_unit_id"));
                    mYlhDrawPlacement.setListener(this);
                    mYlhDrawPlacement.loadAd(mActivity);
                }
            }
        }
        if (mListener != null) {
            mListener.onAdMediationDidLaunch();
        }
    }

    private String tokenOf(DGAdPlacement placement) {
        String token = placement.getTokens().top();
        return token != null ? token : "";
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo adInfo) {
        if (mListener == null) {
            return;
        }
        String name = placement.getPlacement();
        String token = tokenOf(placement);
        switch (placement.getAdtype()) {
            case Banner:
                mListener.onBannerDidLoad(name, token);
                break;
            case Bbanner:
                mListener.onBbannerDidLoad(name, token);
                break;
            case Interstitial:
                mListener.onInterstitialDidLoad(name, token);
                break;
            case RewardedVideo:
                mListener.onVideoDidLoad(name, token);
                break;
            case Native:
                mListener.onNativeDidLoad(name, token);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo adInfo, Object options) {
        String name = placement.getPlacement();
        String token = tokenOf(placement);
        if (mListener != null) {
            switch (placement.getAdtype()) {
                case Banner:
                    mListener.onBannerDidShow(name, token);
                    break;
                case Bbanner:
                    mListener.onBbannerDidShow(name, token);
                    break;
                case Interstitial:
                    mListener.onInterstitialDidShow(name, token);
                    break;
                case RewardedVideo:
                    mListener.onVideoDidShow(name, token);
                    break;
                case Native:
                    mListener.onNativeDidShow(name, token);
                    break;
                default:
                    break;
            }
        }
        if (mAdListener != null) {
            mAdListener.onAdImpression(name, new AdInfo(adInfo));
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, DGAdInfo adInfo, Object options) {
        String name = placement.getPlacement();
        String token = tokenOf(placement);
        if (mListener != null) {
            switch (placement.getAdtype()) {
                case Banner:
                    mListener.onBannerDidClick(name, token);
                    break;
                case Bbanner:
                    mListener.onBbannerDidClick(name, token);
                    break;
                case Interstitial:
                    mListener.onInterstitialDidClick(name, token);
                    break;
                case RewardedVideo:
                    mListener.onVideoDidClick(name, token);
                    break;
                case Native:
                    mListener.onNativeDidClick(name, token);
                    break;
                default:
                    break;
            }
        }
        if (mAdListener != null) {
            mAdListener.onAdDidClick(name, new AdInfo(adInfo));
        }
    }

    @Override
    public void onPlacementDismissed(DGAdPlacement placement, DGAdInfo adInfo) {
        String name = placement.getPlacement();
        String token = tokenOf(placement);
        if (mListener != null) {
            if (placement.getAdtype() == DGAdType.Interstitial) {
                mListener.onInterstitialDidDismiss(name, token);
            } else if (placement.getAdtype() == DGAdType.RewardedVideo) {
                mListener.onVideoDidClose(name, token);
            }
        }
        if (mAdListener != null) {
            mAdListener.onAdDidDismiss(name, new AdInfo(adInfo));
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo adInfo) {
        if (mListener != null && placement.getAdtype() == DGAdType.RewardedVideo) {
            mListener.onVideoDidFailToPlay(placement.getPlacement(), tokenOf(placement));
        }
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo) {
        String name = placement.getPlacement();
        if (mListener != null) {
            mListener.onVideoDidComplete(name, tokenOf(placement));
        }
        if (mAdListener != null) {
            mAdListener.onAdRewarded(name, new AdInfo(adInfo));
        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo adInfo) {
        if (mListener != null) {
            mListener.onVideoDidFailToPlay(placement.getPlacement(), tokenOf(placement));
        }
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement placement, String platformId) {
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement placement, String platformId) {
    }

    /* DGAdListener: the GDT draw placement, which has no DGAdPlacement of its own. */

    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object options) {
        if (mAdListener != null) {
            mAdListener.onAdDidClick(DRAW, new AdInfo(adInfo));
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object options) {
        if (mAdListener != null) {
            mAdListener.onAdImpression(DRAW, new AdInfo(adInfo));
        }
    }

    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
    }

    @Override
    public void onPlacementFailedToShow(DGAdInfo adInfo) {
    }

    /**
     * The draw screen has closed: the game screen brings back the ads it paused for it.
     */
    @Override
    public void onPlacementDismissed(DGAdInfo adInfo) {
        if (mListener != null) {
            mListener.onPauseDialogDidClose();
        }
        if (mAdListener != null) {
            mAdListener.onAdDidDismiss(DRAW, new AdInfo(adInfo));
        }
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {
    }
}
