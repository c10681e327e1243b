package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;
import com.standin.ads.PlainAd;

import java.util.HashMap;

/**
 * Stand-in for the GDT SDK's rewarded video. A load answers on the main looper: loaded and video
 * cached at the fixed stand-in eCPM STAND_IN_ECPM (in fen), or an error without a placement id. A
 * show puts up a plain full-screen "AD" screen: shown and exposed, clicked on a tap; its close
 * button ends the video, grants the reward (an empty extra map) and closes. With no ad loaded or
 * no activity the show reports an error.
 */
public class RewardVideoAD {

    public static final int STAND_IN_ECPM = 1000;
    public static final int ERROR_NO_PLACEMENT_ID = 4001;
    public static final int ERROR_SHOW = 4014;

    private final String mPlacementId;
    private final RewardVideoADListener mListener;
    private boolean mLoaded;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void loadAD() {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError(new AdError(ERROR_NO_PLACEMENT_ID, "no placement id"));
                    return;
                }
                mLoaded = true;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public int getECPM() {
        return STAND_IN_ECPM;
    }

    public void showAD(Activity activity) {
        boolean shown = mLoaded && PlainAd.showFullScreen(activity, "AD",
                new PlainAd.FullScreenListener() {
                    @Override
                    public void onShown() {
                        mListener.onADShow();
                        mListener.onADExpose();
                    }

                    @Override
                    public void onClicked() {
                        mListener.onADClick();
                    }

                    @Override
                    public void onClosed() {
                        // Every close grants the reward here; the GDT SDK calls onReward only once
                        // its reward condition is met.
                        mListener.onVideoComplete();
                        mListener.onReward(new HashMap<String, Object>());
                        mListener.onADClose();
                    }
                });
        mLoaded = false;
        if (!shown) {
            PlainAd.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(new AdError(ERROR_SHOW, "no ad loaded or no activity"));
                }
            });
        }
    }
}
