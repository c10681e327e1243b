package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;
import com.standin.ads.PlainAd;

/**
 * Stand-in for the GDT SDK's interstitial ad. A load answers on the main looper: received (and
 * rendered, or video cached for the full-screen kind) at the fixed stand-in eCPM STAND_IN_ECPM (in
 * fen), or no ad without a placement id. A show puts up a plain full-screen "AD" screen: opened and
 * exposed, clicked on a tap, closed by its close button; with no ad loaded or no activity it
 * reports a render failure.
 */
public class UnifiedInterstitialAD {

    public static final int STAND_IN_ECPM = 1000;
    public static final int ERROR_NO_PLACEMENT_ID = 4001;

    private final String mPlacementId;
    private final UnifiedInterstitialADListener mListener;
    private boolean mLoaded;

    public UnifiedInterstitialAD(Activity activity, String placementId,
                                 UnifiedInterstitialADListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean fullScreen) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onNoAD(new AdError(ERROR_NO_PLACEMENT_ID, "no placement id"));
                    return;
                }
                mLoaded = true;
                mListener.onADReceive();
                if (fullScreen) {
                    mListener.onVideoCached();
                } else {
                    mListener.onRenderSuccess();
                }
            }
        });
    }

    public int getECPM() {
        return STAND_IN_ECPM;
    }

    public void show(Activity activity) {
        showAd(activity);
    }

    public void showFullScreenAD(Activity activity) {
        showAd(activity);
    }

    private void showAd(Activity activity) {
        boolean shown = mLoaded && PlainAd.showFullScreen(activity, "AD",
                new PlainAd.FullScreenListener() {
                    @Override
                    public void onShown() {
                        mListener.onADOpened();
                        mListener.onADExposure();
                    }

                    @Override
                    public void onClicked() {
                        mListener.onADClicked();
                    }

                    @Override
                    public void onClosed() {
                        mListener.onADClosed();
                    }
                });
        mLoaded = false;
        if (!shown) {
            PlainAd.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRenderFail();
                }
            });
        }
    }
}
