/*
 * Wraps a TradPlus banner in a container placed under the app's ad parent layout, and reports
 * fill, impression and click to a DGAdListener. loadAd runs on the UI thread: it attaches a reused
 * TPBanner sized from DGAdBannerView.getBannerSize, registers listeners and starts the load. The
 * fill callback sets isLoad, which makes later loadAd calls return at once and lets the view
 * become visible while mShown is set. showAD and hideAD toggle mShown and visibility, and a close
 * clears both load flags and starts a new load. getIntervals separately turns a remote-config
 * float array into cached whole numbers.
 */
package com.ixnotia.admediation.placement.trad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;
import java.util.Map;

public class DGTradBannerPlacement {
    /**
     * Set by the fill callback and cleared on close or load failure; while it is true, loadAd
     * returns early, so a filled banner is never replaced by a second load.
     */
    private boolean isLoad;
    private DGAdBannerView mBannerView = null;
    private FrameLayout mContainer;
    private String mAdUnitId;
    private String TAG = "DGTradBannerPlacement";
    private TPBanner tpBanner;
    /**
     * Whether the caller wants the banner on screen; the container becomes VISIBLE only when this
     * flag and isLoad are both true.
     */
    private boolean mShown = false;
    private int retryAttempt;
    private boolean isLoading = false;
    protected DGAdMediationManager.DGAdListener mListener = null;

    /**
     * Calling getBannerView here builds and attaches the container early and hides it, so nothing
     * shows before a fill and showAD.
     */
    public DGTradBannerPlacement(String placementName, String adUnitId) {
        mAdUnitId = adUnitId;
        getBannerView().setVisibility(View.GONE);
    }

    public boolean hasCached() {
        // True once a banner has filled, until it closes or a load fails.
        return tpBanner != null && isLoad;
    }

    public void loadAd(Activity activity) {
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Reloading a filled banner happens only through the close callback, which clears
                // isLoad before it calls loadAd.
                if (isLoad) {
                    return;
                }
                // The same TPBanner is reused across loads, and Android refuses to add a view that
                // already has a parent, so the container is emptied before tpBanner is added
                // again.
                getBannerView().removeAllViews();
                getBannerView().setVisibility(View.GONE);
                // Created once; custom params and both listeners are set again on every load.
                if (tpBanner == null) {
                    tpBanner = new TPBanner(DGAdUtils.getActivity());
                }
                // The x and y of DGAdBannerView.getBannerSize() become the "width" and "height"
                // custom params sent to the SDK.
                Map<String, Object> extInfo = new HashMap<>();
                extInfo.put("width", DGAdBannerView.getBannerSize().x);
                extInfo.put("height", DGAdBannerView.getBannerSize().y );
                tpBanner.setCustomParams(extInfo);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.
                        LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                getBannerView().addView(tpBanner, layoutParams);
                // The per-layer callbacks all have empty bodies; only the BannerAdListener below
                // changes state.
                tpBanner.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                    @Override
                    public void onAdStartLoad(String adUnitId) {

                    }
                    @Override
                    public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onBiddingStart(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

                    }

                    @Override
                    public void oneLayerLoaded(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onAdIsLoading(String adUnitId) {

                    }

                    @Override
                    public void onAdAllLoaded(boolean prepareLoadSuccess) {

                    }
                });
                tpBanner.setAdListener(new BannerAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Set before the post to the UI thread, so hasCached reports the fill at
                        // once even though the view updates later.
                        isLoad = true;
                        // A non-empty bucket id is stored under "ab_banner" as the user's A/B test
                        // info.
                        if (!TextUtils.isEmpty(tpAdInfo.bucketId) ) {
                            DGAdSetting.setUserAbTestInfo("ab_banner", tpAdInfo.bucketId);
                        }
                       DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // If showAD has not been called yet, the view stays hidden;
                                // resumeRefreshTimer reveals it once mShown is set.
                                if (mShown) {
                                    getBannerView().setVisibility(View.VISIBLE);
                                    getBannerView().setBackgroundColor(Color.WHITE);
                                }
                                if (mListener != null) {
                                    mListener.onPlacementFilled(DGAdInfo.buildAdInfo(tpAdInfo, DGAdType.Banner, mAdUnitId, false));
                                }

                            }
                        });
                    }
                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                getBannerView().setBackgroundColor(Color.WHITE);
                            }
                        });
                        if (mListener != null) {
                            mListener.onPlacementImpression(DGAdInfo.buildAdInfo(tpAdInfo, DGAdType.Banner, mAdUnitId, false), null);
                        }
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        if (mListener != null) {
                            mListener.onPlacementClick(DGAdInfo.buildAdInfo(tpAdInfo, DGAdType.Banner, mAdUnitId, false), null);
                        }
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        // Both flags are cleared before loadAd runs, because loadAd returns early
                        // while isLoad is true; the view stays hidden until the next fill.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                getBannerView().setVisibility(View.GONE);
                                getBannerView().setBackgroundColor(Color.TRANSPARENT);
                                isLoad = false;
                                isLoading = false;
                                loadAd(DGAdUtils.getActivity());
                            }
                        });
                    }

                    @Override
                    public void onAdLoadFailed(TPAdError tpAdError) {
                        // Only the flag is cleared, so hasCached turns false and the next loadAd
                        // call goes through.
                        isLoad = false;
                    }

                    @Override
                    public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

                    }
                });
                tpBanner.loadAd(mAdUnitId);
            }
        });
    }

    /**
     * Does nothing while already shown. A load starts only if no TPBanner exists yet. Otherwise
     * resumeRefreshTimer decides visibility: shown and filled gives VISIBLE, while a banner still
     * loading stays hidden until onAdLoaded sees mShown.
     */
    public void showAD(boolean animated) {
        if (mShown) {
            return;
        }
        mShown = true;
        if (tpBanner == null) {
            loadAd(DGAdUtils.getActivity());
        }
        resumeRefreshTimer();
    }

    public void hideAD() {
        if (!mShown) {
            return;
        }
        // Clearing mShown first means a fill that arrives later does not reveal the view.
        mShown = false;
        getBannerView().setVisibility(View.GONE);
        pauseRefreshTimer();
    }

    /**
     * Only hides the container; the SDK is not called.
     */
    public void pauseRefreshTimer() {
        getBannerView().setVisibility(View.GONE);
    }

    /**
     * The view needs both mShown and a filled banner; if either is missing, visibility is left as
     * it is.
     */
    public void resumeRefreshTimer() {
        if (!mShown) {
            return;
        }
        if(tpBanner != null && isLoad) {
            getBannerView().setVisibility(View.VISIBLE);
        }
    }

    public void stopRefreshTimer() {
        // Makes the view visible only while it is shown and filled, as resumeRefreshTimer does.
        resumeRefreshTimer();
    }

    /**
     * The DGAdBannerView is created once from the app context. It is attached again on any call
     * that finds it without a parent, and only when DGAdUtils.getAdParentLayout() is non-null, so
     * mContainer exists only after a successful attach. Callers get the inner container, so
     * removeAllViews in loadAd clears only the ad.
     */
    public FrameLayout getBannerView() {
        if (mBannerView == null) {
            Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);

        }
        if (mBannerView.getParent() == null) {
            RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if (adParentLayout != null) {
                adParentLayout.addView(mBannerView);
                // Each time the outer view is attached, a new inner container is created and
                // replaces the previous one.
                mContainer = new FrameLayout(DGAdUtils.getActivity());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mContainer.setLayoutParams(lp);
                mBannerView.addView(mContainer);
            } else {
                DGAdLog.d("adParentLayout is null!");
            }
        }
        return mContainer;
    }
    /**
     * Built on the first call and kept for the life of the process; later remote-config values are
     * not read again.
     */
    private static int[] intervals;
    public static int[] getIntervals() {
        if (intervals == null) {
            // Each float is cut toward zero when cast, so 10.9 becomes 10; with the default array
            // the result is {10, 20, 30, 40, 50}.
            float[] floatArrayForKey = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{10, 20f, 30f, 40f, 50f});
            intervals = new int[floatArrayForKey.length];
            for (int i = 0; i< floatArrayForKey.length; i++ ) {
                intervals[i] = (int)floatArrayForKey[i];
            }
        }
        return intervals;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        mListener = listener;
    }
}
