package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.standin.CustomAdnHost;
import com.bytedance.msdk.standin.GMStandIn;

import org.json.JSONObject;

/**
 * Stand-in for the GroMore SDK's GMBannerAd. A load fills with the stand-in's plain banner ("AD"
 * on a solid block: show once it is on screen, click when tapped), or, when the stand-in's setup
 * gives the unit a custom network, with the view of that network's banner adapter, which the
 * stand-in creates and drives (see CustomAdnHost); the adapter's events reach the listener.
 */
public class GMBannerAd extends GMBaseAd {

    private GMBannerAdListener mListener;
    private GMCustomBannerAdapter mAdapter;
    private FrameLayout mBannerView;

    private final GMStandIn.Events mEvents = new GMStandIn.Events() {
        @Override
        public void onShow() {
            if (mListener != null && !mDestroyed) {
                mListener.onAdShow();
            }
        }

        @Override
        public void onClick() {
            if (mListener != null && !mDestroyed) {
                mListener.onAdClicked();
            }
        }

        @Override
        public void onClose() {
            if (mListener != null && !mDestroyed) {
                mListener.onAdClosed();
            }
        }
    };

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        mListener = listener;
    }

    public void loadAd(GMAdSlotBanner adSlot, final GMBannerAdLoadCallback callback) {
        JSONObject unit = GMStandIn.unit(mAdUnitId);
        if (TextUtils.isEmpty(mAdUnitId) || !unit.has("adn")) {
            answerLoad(callback::onAdLoaded, callback::onAdFailedToLoad);
            return;
        }
        mAdapter = CustomAdnHost.loadBanner(mActivity, unit, adSlot, new CustomAdnHost.BannerOwner() {
            @Override
            public void onLoaded(String preEcpm, String network, String adNetworkSlotId) {
                if (!mDestroyed) {
                    filled(preEcpm, network, adNetworkSlotId);
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (!mDestroyed) {
                    callback.onAdFailedToLoad(error);
                }
            }

            @Override
            public void onShow() {
                mEvents.onShow();
            }

            @Override
            public void onClick() {
                mEvents.onClick();
            }

            @Override
            public void onClose() {
                mEvents.onClose();
            }
        });
    }

    /**
     * The banner's view once it has filled (null before). A custom network's view is held in a
     * frame, and put in when the adapter has made it.
     */
    public View getBannerView() {
        if (mEcpmInfo == null || mDestroyed) {
            return null;
        }
        if (mBannerView == null) {
            if (mAdapter == null) {
                mBannerView = GMStandIn.adView(mActivity, false, null, mEvents);
            } else {
                mBannerView = new FrameLayout(mActivity) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        holdAdapterView(this);
                    }
                };
                holdAdapterView(mBannerView);
            }
        }
        return mBannerView;
    }

    private void holdAdapterView(FrameLayout frame) {
        View adView = mAdapter == null ? null : mAdapter.getAdView();
        if (adView == null || adView.getParent() == frame) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        frame.addView(adView);
    }

    public GMAdEcpmInfo getShowEcpm() {
        return mEcpmInfo;
    }

    public String getAdNetworkRitId() {
        return mAdNetworkRitId;
    }

    public void onPause() {
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    public void onResume() {
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    public void destroy() {
        mDestroyed = true;
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }
}
