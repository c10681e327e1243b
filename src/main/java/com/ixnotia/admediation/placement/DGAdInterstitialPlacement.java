/*
 * Wraps one interstitial back-end and forwards cache, load and show calls to it, passing its
 * events on with itself as the placement. The back-end is picked once in the constructor from
 * Supports.isShowTT(). A back-end is built only when its ad unit id is non-empty, and hasTT and
 * hasTradPlus record this. When neither is set, every call does nothing and hasCached returns
 * false.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.placement.trad.DGTradInterstitialPlacement;
import com.ixnotia.admediation.placement.tt.DGTTInterstitialPlacement;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener {

    public boolean isShowTT;
    private DGTTInterstitialPlacement ttInterstitialPlacement;
    /**
     * At most one of hasTT and hasTradPlus is true, and only when its back-end object exists;
     * every method checks it before use.
     */
    private boolean hasTT;
    private boolean hasTradPlus;

    DGTradInterstitialPlacement tradInterstitialPlacement;
    public DGAdInterstitialPlacement(String pid, String tt_adUnitId, String trad_adUnitId) {
        super(pid, DGAdType.Interstitial);
        isShowTT = Supports.isShowTT();

        if (isShowTT) {
            if (!TextUtils.isEmpty(tt_adUnitId)) {
                hasTT = true;
                ttInterstitialPlacement = new DGTTInterstitialPlacement(pid, tt_adUnitId);
            }
        } else {
            if (!TextUtils.isEmpty(trad_adUnitId)) {
                hasTradPlus = true;
                tradInterstitialPlacement = new DGTradInterstitialPlacement(pid, trad_adUnitId);
            }
        }
    }


    @Override
    public void setListener(DGAdPlacementListener listener) {
        // The outer listener is stored here, while the back-end reports to this object.
        this.mListener = listener;
        if (isShowTT) {
            if (hasTT) {
                ttInterstitialPlacement.setListener(this);
            }
        } else {
            if (hasTradPlus) {
                tradInterstitialPlacement.setListener(this);
            }
        }
    }

    @Override
    public boolean hasCached() {
        if (isShowTT) {
            // The flag is checked first, so a back-end object that was never built is not touched.
            return hasTT && ttInterstitialPlacement.hasCached();
        } else {
            return hasTradPlus && tradInterstitialPlacement.hasCached();
        }
    }

    @Override
    public void showADByPlatforms(long tokenToKill) {
        // tokenToKill is ignored; the back-end shows with loadFirst false.
        showAD(false);
    }

    @Override
    public void showAD(boolean loadFirst) {
        if (isShowTT) {
            if (hasTT) {
                ttInterstitialPlacement.showAD(loadFirst);
            }
        } else {
            if (hasTradPlus) {
                tradInterstitialPlacement.showAD(loadFirst);
            }
        }
    }

    public void loadAd(Activity activity) {
        // When the chosen side has no back-end, load requests are dropped without any callback.
        if (isShowTT) {
            if (hasTT) {
                ttInterstitialPlacement.loadAd(activity);
            }
        } else {
            if (hasTradPlus) {
                tradInterstitialPlacement.loadAd(activity);
            }
        }
    }

    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFilled(this, adInfo);
        }
    }

    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object platformExtra) {
        if (getListener() != null) {
            // platformExtra from the back-end is passed through unchanged, as it is for
            // impressions.
            getListener().onPlacementClick(this, adInfo, platformExtra);
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object platformExtra) {
        if (getListener() != null) {
            getListener().onPlacementImpression(this, adInfo, platformExtra);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementDismissed(this, adInfo);
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(this, adInfo);
        }
    }

    /**
     * Rewarded-video callbacks are ignored for interstitials.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {

    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {

    }
}
