package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base for a rewarded video adapter: it loads through loadRewardedVideo, shows through show and
 * reports through its listener. The global listener is the one that hears the ad being shown.
 */
public abstract class DGAdRewardedVideoCustomEvent {
    public interface DGAdRewardedVideoCustomEventListener {
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoClosed();

        void onRewardedVideoCompleted();

        void onRewardedVideoExpired();
    }

    /**
     * One static listener is shared by every adapter; setting it replaces the earlier one for all
     * of them.
     */
    private static DGAdRewardedVideoCustomEventListener sGlobalAdListener = null;

    /**
     * Each adapter has its own listener, separate from the global one; both may be null.
     */
    private DGAdRewardedVideoCustomEventListener mAdListener = null;

    public static DGAdRewardedVideoCustomEventListener getGlobalAdListener() {
        return sGlobalAdListener;
    }

    public static void setGlobalAdListener(DGAdRewardedVideoCustomEventListener listener) {
        // Static, so it outlives any adapter; passing null stops events from reaching the previous
        // listener.
        sGlobalAdListener = listener;
    }

    public DGAdRewardedVideoCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdRewardedVideoCustomEventListener listener) {
        mAdListener = listener;
    }

    /**
     * True when the network has one global ad object rather than one per placement.
     */
    public boolean isSingleton() {
        return false;
    }

    /**
     * Defaults to never expired; adapters whose ads age out override this.
     */
    public boolean isExpired() {
        return false;
    }

    public abstract void loadRewardedVideo(Context context,
            DGAdRewardedVideoCustomEventListener customEventRewardedVideoListener,
            Map<String, Object> localExtras);

    public abstract void show();

    public abstract void onInvalidate();

    public abstract String sdkPlacementId(Map<String, Object> localExtras);
}
