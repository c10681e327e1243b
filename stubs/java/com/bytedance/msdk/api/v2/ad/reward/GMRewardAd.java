package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMRewardAd: loads a plain full-screen ad and shows it over the
 * given activity (see GMStandIn.showFullScreen). Closing it counts as having watched the video to
 * its end: the listener gets the video's end, the earned reward and the close, in that order.
 * Only when a test asks (playAgainAndSkip) does the player then play again and skip that play: the
 * play-again listener gets its show, the skip and its close.
 */
public class GMRewardAd extends GMBaseAd {

    private static final RewardItem EARNED = new RewardItem() {
        @Override
        public boolean rewardVerify() {
            return true;
        }
    };

    private static boolean sPlayAgainSkipped = false;

    private GMRewardedAdListener mListener;
    private GMRewardedAdListener mPlayAgainListener;
    private GMAdSlotRewardVideo mAdSlot;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        mListener = listener;
    }

    /** For a test: whether the player plays again after each first play, and skips it. */
    public static void playAgainAndSkip(boolean skip) {
        sPlayAgainSkipped = skip;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
        mPlayAgainListener = listener;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, final GMRewardedAdLoadCallback callback) {
        mAdSlot = adSlot;
        answerLoad(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public void showRewardAd(Activity activity) {
        showFullScreen(activity, new GMStandIn.Events() {
            @Override
            public void onShow() {
                if (mListener != null) {
                    mListener.onRewardedAdShow();
                }
            }

            @Override
            public void onClick() {
                if (mListener != null) {
                    mListener.onRewardClick();
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onVideoComplete();
                }
                if (mListener != null) {
                    mListener.onRewardVerify(EARNED);
                }
                if (mListener != null) {
                    mListener.onRewardedAdClosed();
                }
                if (sPlayAgainSkipped && mPlayAgainListener != null) {
                    mPlayAgainListener.onRewardedAdShow();
                    mPlayAgainListener.onSkippedVideo();
                    mPlayAgainListener.onRewardedAdClosed();
                }
            }
        }, error -> {
            if (mListener != null) {
                mListener.onRewardedAdShowFail(error);
            }
        });
    }

    public boolean isReady() {
        return ready();
    }

    public void destroy() {
        mDestroyed = true;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return mEcpmInfo;
    }

    public String getAdNetworkRitId() {
        return mAdNetworkRitId;
    }

    /** The slot of the last load, which knows the unit it was loaded for; null before any load. */
    public GMAdSlotRewardVideo getAdSlot() {
        if (mAdSlot == null) {
            return null;
        }
        return new GMAdSlotRewardVideo() {
            @Override
            public String getAdUnitId() {
                return mAdUnitId;
            }
        };
    }
}
