/*
 * Loads one native ad through the mediation SDK and shows its express view inside a white
 * container view that is added to the app's ad parent layout. loadAd(Activity) waits for the SDK
 * configuration through mSettingConfigCallback, then calls loadAd(). That method destroys any
 * earlier ad objects, requests a single ad, and after a failure schedules itself again with a
 * backoff delay. The isLoading and isLoaded flags keep requests from overlapping. showAD attaches
 * and renders the cached ad and wires its listener and dislike callbacks, while hideAD and a
 * dislike selection tear the view down through destroyView; hideAD also starts the next load.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DGAdNativePlacement extends DGAdPlacement {
    private View mAdView = null;
    /**
     * Created by the constructor through getContentLayout, so destroyView can use it directly
     * without a null check.
     */
    private TTNativeAdView mContentLayout = null;

    private RelativeLayout.LayoutParams mLayoutParams = null;
    private String Tag = "DGAdNativePlacement";
    private String mUnitId;

    private float leftMargin;
    /**
     * Width and height are in pixels: 240x174 dp converted for the current screen density, the
     * same size that the slot requests for images.
     */
    private float width = DGAdDips.dipsToFloatPixels(240, DGAdUtils.getContext());
    private float height = DGAdDips.dipsToFloatPixels(174, DGAdUtils.getContext());
    private float bottomMargin = 1280 - 560;

    /**
     * isLoaded is set by any non-empty load result and cleared by onAdShow and destroyView.
     * isLoading covers a pending request. While either flag is true, loadAd returns at once.
     */
    private boolean isLoaded = false;
    private boolean isLoading = false;

    /**
     * Counts consecutive failures and picks the retry delay. A non-empty load result resets it to
     * 0.
     */
    private int retryAttempt = 0;
    private boolean mShown = false;
    private GMUnifiedNativeAd gmUnifiedNativeAd;
    private GMNativeAd gmNativeAd;
    private String TAG = "DGAdNativePlacement";

    public DGAdNativePlacement(String name, String unitId) {
        super(name, DGAdType.Native);
        mUnitId = unitId;

        // Building the container here also adds it to the ad parent layout, so the view exists
        // before any ad loads.
        mContentLayout = getContentLayout();
    }

    /**
     * If the SDK configuration is not ready yet, the registered callback runs loadAd() on the UI
     * thread once it arrives. The activity argument is not used.
     */
    public void loadAd(Activity activity) {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }

    }


    /**
     * A second call while a request is pending or an ad is waiting does nothing, and so does any
     * call on a disabled placement.
     */
    public void loadAd() {
        if (isLoaded) return;
        if (isLoading) return;
        if (!isEnabled()) return;


        DGAdLog.d("DGAdNativePlacement %s", "loadAd");

        // Destroys the previous request and ad and empties the container, so only one ad object is
        // held at a time.
        if (gmUnifiedNativeAd != null) {
            gmUnifiedNativeAd.destroy();
            gmUnifiedNativeAd = null;
        }
        if (gmNativeAd != null) {
            gmNativeAd.destroy();
            gmNativeAd = null;
        }
        getContentLayout().removeAllViews();

        isLoading = true;
        gmUnifiedNativeAd = new GMUnifiedNativeAd(DGAdUtils.getActivity(), mUnitId);
        //广点通Logo：40x13dp，显示在右上角
        FrameLayout.LayoutParams logoGravity = new FrameLayout.LayoutParams(DGAdDips.dipsToIntPixels(40, DGAdUtils.getContext()),
                DGAdDips.dipsToIntPixels(13, DGAdUtils.getContext()), Gravity.RIGHT|Gravity.TOP);

        GMAdSlotGDTOption.Builder gmAdSlotGDTOptionBuilder = GMAdOptionUtil.getGMAdSlotGDTOption()
                .setNativeAdLogoParams(logoGravity);

        // Asks for one ad of style 1 with 240x174 images, with bid notification turned on.
        GMAdSlotNative slot = new GMAdSlotNative.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度的config设置
                .setGMAdSlotGDTOption(gmAdSlotGDTOptionBuilder.build())
                .setAdmobNativeAdOptions(GMAdOptionUtil.getAdmobNativeAdOptions()) //admob设置
                .setAdStyleType(1) //原生广告样式
                .setImageAdSize(240, 174)
                .setAdCount(1) //请求广告数量为1条
                .setBidNotify(true)
                .build();
        // Only the first ad in the list is kept, and only an express ad reports filled. A
        // non-express result still marks the placement loaded with no listener call; an empty one
        // fails as a load error does.
        gmUnifiedNativeAd.loadAd(slot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                // Moved to the UI thread because the block changes the state that showAD reads and
                // may call the listener.
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            onAdLoadedFail(new AdError(-1, "no ad in the list"));
                            return;
                        }
                        retryAttempt = 0;
                        isLoaded = true;
                        isLoading = false;
                        if (list.size() > 0) {
                            gmNativeAd = list.get(0);
                            if (gmNativeAd.isExpressAd()) {
                                if (mListener != null) {
                                    mListener.onPlacementFilled(DGAdNativePlacement.this, DGAdInfo.build(gmUnifiedNativeAd, mUnitId,false));

                                }
                            }
                        }

                    }
                });
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                DGAdLog.d("DGAdNativePlacement %s", "onAdLoadedFail");

                retryAttempt++;
                isLoading = false;

                // Example with intervals {5, 10, 30}: the first failure waits 5 s (index 0), and
                // the fifth uses index min(4, 2) = 2, so it waits 30 s.
                long delayMillis;
                if (DGAdPlacement.getIntervals().length > 0) {
                    int cappedIndex = Math.min(retryAttempt - 1, DGAdPlacement.getIntervals().length -1);
                    delayMillis = TimeUnit.SECONDS.toMillis(DGAdPlacement.getIntervals()[cappedIndex]);
                } else {
                    // With no intervals configured, the delay is 2^min(6, attempt) seconds with a
                    // floor of 6. Attempt 1 gives 2, raised to 6 s; attempt 3 gives 8 s; attempt 7
                    // and later give 64 s.
                    double delaySec = Math.pow(2, Math.min(6, retryAttempt));
                    delaySec = Math.max(6, delaySec);
                    delayMillis = TimeUnit.SECONDS.toMillis((long)delaySec);

                }

                // The retry goes through loadAd(Activity), so it checks the SDK configuration
                // again before it requests.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(DGAdUtils.getActivity());
                    }
                }, delayMillis);
            }
        });
    }


    @Override
    public boolean hasCached() {
        super.hasCached();

        DGAdLog.d("DGAdNativePlacement %s", "hasCached");
        // True only while an ad object exists and isLoaded is set. onAdShow clears the flag, so an
        // ad that has been displayed no longer counts as cached.
        return gmNativeAd != null && isLoaded;
    }


    /**
     * Lazily creates the container once, attaches it to the parent layout and gives it a white
     * background. Later calls return the same view.
     */
    public TTNativeAdView getContentLayout() {
        if (mContentLayout == null) {
            mContentLayout = new TTNativeAdView(DGAdUtils.getContext());
            DGAdUtils.getAdParentLayout().addView(mContentLayout);
            mContentLayout.setBackgroundColor(Color.WHITE);
        }
        return mContentLayout;
    }


    /**
     * The new geometry takes effect at once. Width, height and bottom margin are cast to int
     * pixels, and the container stays horizontally centered, anchored to the parent's bottom edge.
     */
    public void setRect(float leftMargin, float bottomMargin, float width, float height, boolean isPortrait) {
        DGAdLog.d("DGAdNativePlacement %s", "setRect");
        this.leftMargin = leftMargin;
        this.bottomMargin = bottomMargin;
        this.width = width;
        this.height = height;
        setLayoutParams();
    }

    private void setLayoutParams() {
        mContentLayout = getContentLayout();
        // The float values are truncated, not rounded: a width of 600.9 becomes 600.
        mLayoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        mLayoutParams.bottomMargin = (int) bottomMargin;
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContentLayout.setLayoutParams(mLayoutParams);
    }

    @Override
    public void showAD(boolean toShow) {
        super.showAD(toShow);
        DGAdLog.d("DGAdNativePlacement %s", "showAD");
        // mShown makes repeated showAD calls a no-op until hideAD resets it; a show without a
        // cached ad leaves it unset.
        if (mShown) return;


        if (hasCached()) {
            mShown = true;
            // Steps run in order: make the container visible, detach the express view from any
            // earlier parent, add it here, then render it. Listeners are attached after render.
            try {
                getContentLayout().setVisibility(View.VISIBLE);

                View expressView = gmNativeAd.getExpressView();
                UIUtils.removeFromParent(expressView);
                getContentLayout().addView(expressView);
                gmNativeAd.render();
                gmNativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        DGAdLog.d("DGAdNativePlacement %s", "onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(float width, float height) {
                        DGAdLog.d("DGAdNativePlacement %s", "onRenderSuccess");
                    }

                    @Override
                    public void onAdClick() {
                        DGAdLog.d("DGAdNativePlacement %s", "onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        DGAdLog.d("DGAdNativePlacement %s", "onAdShow");
                        // Clearing isLoaded here lets the next loadAd go ahead even though the ad
                        // is still on screen.
                        isLoaded = false;
                    }
                });

                gmNativeAd.setDislikeCallback(DGAdUtils.getActivity(), new TTDislikeCallback() {
                    @Override
                    public void onShow() {
                        DGAdLog.d("DGAdNativePlacement %s", "onShow");
                    }

                    @Override
                    public void onSelected(int position, String value) {
                        // A dislike destroys the view on the UI thread but leaves mShown set.
                        // showAD stays a no-op until hideAD runs, and hideAD then tears down again
                        // and reloads.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                DGAdLog.d("DGAdNativePlacement %s", "onSelected");
                                destroyView();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        DGAdLog.d("DGAdNativePlacement %s", "onCancel");
                    }

                    @Override
                    public void onRefuse() {
                        DGAdLog.d("DGAdNativePlacement %s", "onRefuse");

                    }
                });


            } catch (Exception e) {
                DGAdLog.d("DGAdNativePlacement %s", "Exception" +  e.getMessage());
                mShown = false;
                if (getListener() != null) {
                    getListener().onPlacementFailedToShow(this, DGAdInfo.build(gmUnifiedNativeAd, mUnitId, false));
                }
            }
        } else {
            // No cached ad: the failure is reported to the listener.
            if (getListener() != null) {
                getListener().onPlacementFailedToShow(this, DGAdInfo.build(gmUnifiedNativeAd, mUnitId, false));

            }
        }

    }

    @Override
    public void hideAD() {
        super.hideAD();
        DGAdLog.d("DGAdNativePlacement %s", "hideAD");

        // Acts only after showAD has started showing an ad, so repeated calls do nothing.
        if (!mShown) return;
        mShown = false;

        destroyView();
        // Starts loading the next ad right away, so a later showAD has one ready.
        loadAd(DGAdUtils.getActivity());
    }


    /**
     * Clears both flags so that the next loadAd is not blocked. It also hides and empties the
     * container and destroys both ad objects.
     */
    public void destroyView() {
        isLoading = false;
        isLoaded = false;

        mContentLayout.setVisibility(View.GONE);
        mContentLayout.removeAllViews();

        if (gmUnifiedNativeAd != null) {
            gmUnifiedNativeAd.destroy();
            gmUnifiedNativeAd = null;
        }
        if (gmNativeAd != null) {
            gmNativeAd.destroy();
            gmNativeAd = null;
        }
    }


    /**
     * Created when the instance is built, so loadAd(Activity) can register it at any time. It hops
     * to the UI thread before loading.
     */
    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {

            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });

        }
    };


}
