package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;

/**
 * A named ad slot of one DGAdType, as DGAdMediationManager holds it: its listener, the token stack
 * the game gives it, and the enabled flag that the no-ads setting turns off. The facades in
 * placement/ show, hide and load through their network back-end; the base keeps what they share.
 */
public class DGAdPlacement {

    public interface DGAdPlacementListener {
        void onPlacementClick(DGAdPlacement placement, DGAdInfo adInfo, Object options);
        void onPlacementImpression(DGAdPlacement placement, DGAdInfo adInfo, Object options);
        void onPlacementFilled(DGAdPlacement placement, DGAdInfo adInfo);
        void onPlacementDismissed(DGAdPlacement placement, DGAdInfo adInfo);
        void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo adInfo);
        void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo);
        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo adInfo);
        void onBannerDidRefresh(DGAdPlacement placement, String platformId);
        void onBannerDidFailToRefresh(DGAdPlacement placement, String reason);
    }

    /**
     * The tokens the game has given this placement; the last one pushed is the current one. set
     * replaces the whole stack, and a null token leaves it empty.
     */
    public static class Tokens {
        private final ArrayList<String> mStack = new ArrayList<String>();

        public String top() {
            // Gives null when the stack is empty.
            return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        }

        public void push(String token) {
            // Unlike set, push accepts null. A pushed null becomes the top, and top returns it.
            mStack.add(token);
        }

        public void set(String token) {
            mStack.clear();
            if (null != token) {
                mStack.add(token);
            }
        }

        public void clear() {
            mStack.clear();
        }
    }

    /**
     * Filled on the first call and kept for the rest of the process, so later remote config values
     * are not seen.
     */
    private static int[] sIntervals;

    private final String mPlacement;
    private final DGAdType mAdtype;
    private final Tokens mTokens = new Tokens();
    private boolean mEnabled = true;
    protected DGAdPlacementListener mListener = null;

    public DGAdPlacement(String placement, DGAdType adtype) {
        mPlacement = placement;
        mAdtype = adtype;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public DGAdType getAdtype() {
        return mAdtype;
    }

    public Tokens getTokens() {
        return mTokens;
    }

    public DGAdPlacementListener getListener() {
        return mListener;
    }

    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }

    /**
     * Turned off by DGAdMediationManager.enablePlacement(id, false) and setNoAdDefault; a
     * placement is enabled until then.
     */
    public void enableCache(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean hasCached() {
        // The base holds no ad, so it answers false.
        return false;
    }

    /**
     * The platforms mask is not used: each placement has one back-end.
     */
    public boolean hasCached(long platforms) {
        return hasCached();
    }

    public void showAD(boolean loadFirst) {
    }

    public void showADByPlatforms(long platforms) {
        // The mask is ignored. This is a plain show without loading first.
        showAD(false);
    }

    public void hideAD() {
    }

    public void pauseRefreshTimer() {
    }

    public void resumeRefreshTimer() {
    }

    public void stopRefreshTimer() {
    }

    /**
     * Pausing a placement (in the background, or while the network is down) pauses its refresh;
     * resuming resumes it.
     */
    public void pause() {
        pauseRefreshTimer();
    }

    public void resume() {
        resumeRefreshTimer();
    }

    public void destroy() {
        // Destroying only hides the ad. The listener, tokens and enabled flag are kept.
        hideAD();
    }

    /**
     * Retry delays in seconds after failed loads, from the remote config key MAX_intervals
     * (default 10, 20, 30, 40, 50), read once per process; fractions are cut to whole seconds.
     */
    public static int[] getIntervals() {
        if (null == sIntervals) {
            // For example, "5,15.7" gives {5, 15}. The same array is returned on every call, so
            // writing into it changes it for all callers.
            float[] values = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals",
                    new float[]{10, 20, 30, 40, 50});
            sIntervals = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                sIntervals[i] = (int) values[i];
            }
        }
        return sIntervals;
    }
}
