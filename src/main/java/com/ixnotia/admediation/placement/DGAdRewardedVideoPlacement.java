/*
 * Puts one of two rewarded-video backends behind a single placement and picks which one once, in
 * the constructor, from Supports.isShowTT(). Load, show and cache queries are forwarded to the
 * chosen backend. That backend reports to this object as its listener, and this object passes each
 * event on to its own listener with itself as the placement. setListener is what connects the
 * backend to this wrapper, so backend events reach the outer listener only after it has been
 * called.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.placement.trad.DGTradRewardedVideoPlacement;
import com.ixnotia.admediation.placement.tt.DGTTRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener {

    /**
     * At most one of these two fields is non-null, and it is the one that matches isShowTT.
     */
    DGTradRewardedVideoPlacement tradRewardedVideoPlacement;
    private DGTTRewardedVideoPlacement ttRewardedVideoPlacement;

    private boolean isShowTT = true;

    public DGAdRewardedVideoPlacement(String name, String ttUnitId, String tradUnitId) {
        super(name, DGAdType.RewardedVideo);
        // The choice is read once. Later changes in Supports do not switch the backend of an
        // existing placement.
        isShowTT = Supports.isShowTT();
        // Only the selected backend is created, and only when its unit id is non-empty. With an
        // empty id, the delegating methods below do nothing and hasCached is false.
        if (isShowTT) {
            if (!TextUtils.isEmpty(ttUnitId)) {
                ttRewardedVideoPlacement = new DGTTRewardedVideoPlacement(name, ttUnitId);
            }
        } else {
            if (!TextUtils.isEmpty(tradUnitId)) {
                tradRewardedVideoPlacement = new DGTradRewardedVideoPlacement(name, tradUnitId);
            }
        }


    }

    /**
     * Stores the outer listener first, then registers this wrapper with the backend, so forwarded
     * events find mListener already set.
     */
    @Override
    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
        if (isShowTT) {
            if (ttRewardedVideoPlacement != null) ttRewardedVideoPlacement.setListener(this);
        } else {
            if (tradRewardedVideoPlacement != null) tradRewardedVideoPlacement.setListener(this);
        }
    }

    @Override
    public boolean hasCached() {
        if (isShowTT) {
            return ttRewardedVideoPlacement != null && ttRewardedVideoPlacement.hasCached();
        } else {
            return tradRewardedVideoPlacement != null && tradRewardedVideoPlacement.hasCached();
        }
    }

    /**
     * The activity is passed to the backend unchanged. Nothing is loaded when no backend was
     * created.
     */
    public void loadAd(Activity activity) {
        DGAdLog.d("DGAdRewardedVideoPlacement %s", "loadAd");
        if (isShowTT) {
            if (ttRewardedVideoPlacement != null) ttRewardedVideoPlacement.loadAd(activity);
        } else {
            if (tradRewardedVideoPlacement != null) tradRewardedVideoPlacement.loadAd(activity);
        }
    }


    /**
     * The loadFirst flag is passed to the backend unchanged.
     */
    @Override
    public void showAD(boolean loadFirst) {
        DGAdLog.d("DGAdRewardedVideoPlacement %s", "showAD");
        if (isShowTT) {
            if (ttRewardedVideoPlacement != null) ttRewardedVideoPlacement.showAD(loadFirst);
        } else {
            if (tradRewardedVideoPlacement != null) tradRewardedVideoPlacement.showAD(loadFirst);
        }
    }

    /**
     * Each callback below does nothing when no listener is set. Otherwise it passes this wrapper
     * as the placement, so receivers see the wrapper and not the backend object.
     */
    @Override
    public void onPlacementFilled(DGAdInfo dgAdInfo) {
        if (getListener() != null) {
            mListener.onPlacementFilled(this, dgAdInfo);

        }
    }

    @Override
    public void onPlacementClick(DGAdInfo dgAdInfo, Object platformExtra) {
        if (getListener() != null) {
            mListener.onPlacementClick(this, dgAdInfo, platformExtra);

        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo dgAdInfo, Object platformExtra) {
        if (getListener() != null) {
            mListener.onPlacementImpression(this, dgAdInfo, platformExtra);

        }
    }

    @Override
    public void onPlacementDismissed(DGAdInfo dgAdInfo) {
        if (getListener() != null) {
            mListener.onPlacementDismissed(this, dgAdInfo);

        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdInfo dgAdInfo) {
        if (getListener() != null) {
            mListener.onPlacementFailedToShow(this, dgAdInfo);

        }
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo dgAdInfo) {
        if (getListener() != null) {
            mListener.onRewardedVideoPlayCompleted(this, dgAdInfo);

        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo dgAdInfo) {
        if (getListener() != null) {
            mListener.onRewardedVideoDidFailToPlay(this, dgAdInfo);

        }
    }


}
