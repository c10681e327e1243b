/*
 * Runs one mediation-SDK banner ad unit inside a DGAdBannerView container that is attached to the
 * app's ad parent layout. loadAd builds a new GMBannerAd on the UI thread, guarded by isLoad and
 * isLoading. The shared load callback either puts the returned banner view into the container and
 * reports a fill, or schedules a retry with a growing delay. showAD and hideAD flip mShown, which
 * decides whether a loaded banner becomes visible, and pause or resume the SDK ad. A close event
 * clears the flags and reloads, and clicks, impressions and show failures are passed on to the
 * DGAdListener.
 */
package com.ixnotia.admediation.placement.tt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

import java.util.concurrent.TimeUnit;

public class DGTTBannerPlacement implements GMBannerAdListener {

    /**
     * Created lazily by getBannerView; the container that holds whichever SDK banner view was
     * loaded last.
     */
    private DGAdBannerView mBannerView = null;
    private GMAdSlotBanner slotBanner;
    private String TAG = "DGAdBannerPlacement";
    /**
     * True from showAD until hideAD; onAdLoaded makes the container visible only while it is set,
     * and resumeRefreshTimer returns early while it is false.
     */
    private boolean mShown = false;
    /**
     * Set on fill and cleared on failure or close; while it is true loadAd returns at once, so a
     * new request first needs this cleared.
     */
    private boolean isLoad;
    private GMBannerAd mBannerViewAd;
    private boolean isLoading = false;
    /**
     * Counts consecutive load failures, is reset to 0 on fill, and picks the retry delay.
     */
    private int retryAttempt;
    protected DGAdMediationManager.DGAdListener mListener = null;
    private String mAdUnitId;

    public DGTTBannerPlacement(String placementName, String adUnitId) {
        this.mAdUnitId = adUnitId;
        // getBannerView creates the container and attaches it if the parent layout exists, so the
        // container is there and hidden before any load.
        getBannerView().setVisibility(View.GONE);

        initListener();
    }
    /**
     * Created once in initListener and passed to every GMBannerAd.loadAd call.
     */
    GMBannerAdLoadCallback gMBannerAdLoadCallback;
    private void initListener() {
        gMBannerAdLoadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                DGAdLog.d("DGAdBannerPlacement %s", "onAdFailedToLoad" + adError.toString());


                isLoading = false;
                isLoad = false;
                retryAttempt++;
                long delayMillis;
                // Retry n uses entry n-1, held at the last entry: with the defaults
                // {10,20,30,40,50}, the first failure waits 10 s and the fifth and later failures
                // wait 50 s.
                if (getIntervals().length > 0) {
                    int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
                    delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
                } else {
                    // Used when the config gives an empty array: 2^min(6,retry) seconds with a
                    // floor of 6, so retry 1 waits 6 s, retry 3 waits 8 s and retry 6 or later
                    // waits 64 s.
                    delayMillis = TimeUnit.SECONDS.toMillis((long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt))));
                }
                // The no-argument Handler uses the Looper of the thread this callback runs on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This passes loadAd's guards because isLoading and isLoad were cleared
                        // above.
                        loadAd(DGAdUtils.getActivity());

                    }
                }, delayMillis);
            }

            @Override
            public void onAdLoaded() {
                DGAdLog.d("DGAdBannerPlacement %s", "onAdLoaded");
                isLoad = true;
                isLoading = false;
                retryAttempt=0;
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Old content is removed first so the container holds only the newest
                        // banner.
                        getBannerView().removeAllViews();
                        bannerView =  mBannerViewAd.getBannerView();
                        // Only FrameLayout banners get a white background and fill-parent params;
                        // any other view is added as the SDK returns it.
                        if(bannerView instanceof FrameLayout){
                            bannerView .setBackgroundColor(Color.WHITE);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                            );
                            bannerView.setLayoutParams(layoutParams);
                        }
                        DGAdUtils.addView(getBannerView(), bannerView);

                        // When the placement is not shown, the banner stays in the hidden
                        // container until resumeRefreshTimer runs after a later showAD.
                        if(mShown){
                            getBannerView().setVisibility(View.VISIBLE);
                        }
                        if(mListener != null){
                            mListener.onPlacementFilled(DGAdInfo.build(mBannerViewAd,mAdUnitId,false));
                        }

                    }
                });
            }
        };

    }

    /**
     * Checks only that the container exists, not isLoad; the constructor already creates it.
     */
    public boolean hasCached() {
        return mBannerView != null;
    }
    /**
     * The SDK banner view that was added to the container last.
     */
    private View bannerView ;
    /**
     * All work is posted to the UI thread, so the flag checks and view changes run there.
     */
    public void loadAd(Activity activity) {
        // 发起加载
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A loaded banner blocks new loads until onAdClosed clears isLoad; an in-flight
                // request blocks them until its callback runs.
                if(isLoad){
                    return;
                }
                if(isLoading){
                    return;
                }
                isLoading = true;
                getBannerView().removeAllViews();
                getBannerView().setVisibility(View.GONE);

                // The old ad's listener is removed before destroy so it sends no more callbacks to
                // this placement.
                if (mBannerViewAd != null) {
                    Log.e(TAG, "loadAd--------mBannerViewAd");
                    mBannerViewAd.setAdBannerListener(null);
                    mBannerViewAd.destroy();

                }
                Log.e(TAG, "loadAd--------removeAllViews");

                mBannerViewAd = new GMBannerAd(DGAdUtils.getActivity(), mAdUnitId);

                // A 40×13 dp box in the top-right corner, converted to pixels and given to the GDT
                // option as the native logo layout.
                int width = 40;
                int height = 13;

                int gravity = Gravity.RIGHT | Gravity.TOP;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DGAdDips.dipsToIntPixels(width, DGAdUtils.getContext()), DGAdDips.dipsToIntPixels(height, DGAdUtils.getContext()), gravity);
                GMAdSlotGDTOption.Builder gdtBuilder =  GMAdOptionUtil.getGMAdSlotGDTOption().setNativeAdLogoParams(params);

                // The image size comes from DGAdBannerView.getBannerSize; the close button is off
                // and sound is muted.
                slotBanner = new GMAdSlotBanner.Builder()
                        .setBannerSize(6)
                        .setImageAdSize(DGAdBannerView.getBannerSize().x, DGAdBannerView.getBannerSize().y)
                        .setAllowShowCloseBtn(false)
                        .setGMAdSlotGDTOption(gdtBuilder.build())
                        .setMuted(true)
                        .setBidNotify(true)
                        .build();

                mBannerViewAd.loadAd(slotBanner, gMBannerAdLoadCallback);
                mBannerViewAd.setAdBannerListener(DGTTBannerPlacement.this);
            }
        });
    }

    /**
     * Repeated calls do nothing while mShown is set. The first load starts here only when no SDK
     * ad exists yet: at once if the SDK config has loaded, otherwise through
     * mSettingConfigCallback.
     */
    public void showAD(boolean waitForLoad) {
        DGAdLog.d("DGAdBannerPlacement %s", "showAD");
        Log.e(TAG, "showAD--------");
            if (mShown) {
                return;
            }
            mShown = true;

            // 立即加载广告

            if (mBannerViewAd == null) {
                if (GMMediationAdSdk.configLoadSuccess()){
                    Log.e(TAG, "loadAd--------111111");

                    loadAd(DGAdUtils.getActivity());
                }else {
                    Log.e(TAG, "loadAd--------222222");

                    GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
                }

            }

        // 启动定时刷新
        resumeRefreshTimer();
    }


    /**
     * Does nothing when not shown; otherwise it hides the container and pauses the ad.
     */
    public void hideAD() {
        Log.e(TAG, "hideAD--------");

            if (!mShown) {
                return;
            }
            mShown = false;
        getBannerView().setVisibility(View.GONE);

            // 停止定时刷新
            pauseRefreshTimer();

    }

    /**
     * Hides the container and pauses the SDK ad but leaves mShown alone, so resumeRefreshTimer can
     * bring the banner back.
     */
    public void pauseRefreshTimer(){
        Log.e(TAG, "pauseRefreshTimer--------头条");
        getBannerView().setVisibility(View.GONE);
        if(mBannerViewAd != null) {
            mBannerViewAd.onPause();
        }

    }

    /**
     * Acts only while shown and once an SDK ad exists; the container becomes visible only if a
     * banner has actually loaded.
     */
    public void resumeRefreshTimer(){
        Log.e(TAG, "resumeRefreshTimer--------头条");
        if (!mShown) {
            return;
        }
        if(mBannerViewAd != null) {
            if (isLoad){
                getBannerView().setVisibility(View.VISIBLE);
            }
            mBannerViewAd.onResume();

        }

    }
    /**
     * Unlike pauseRefreshTimer, this shows the container while pausing the SDK ad.
     */
    public void stopRefreshTimer(){
        getBannerView().setVisibility(View.VISIBLE);
        if(mBannerViewAd != null) {
            mBannerViewAd.onPause();
        }

    }
    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

    /**
     * Both flags are cleared so that loadAd's guards pass and a new banner is requested.
     */
    @Override
    public void onAdClosed() {
        getBannerView().setVisibility(View.GONE);
        isLoad = false;
        isLoading = false;
        loadAd(DGAdUtils.getActivity());

    }

    @Override
    public void onAdClicked() {
        if (mListener != null) {
            mListener.onPlacementClick(DGAdInfo.build(mBannerViewAd, mAdUnitId, false), null);
        }
    }

    @Override
    public void onAdShow() {
        Log.e(TAG, "onAdShow" );
        if (mListener != null) {
            mListener.onPlacementImpression(DGAdInfo.build(mBannerViewAd, mAdUnitId, false), null);
        }
    }

    @Override
    public void onAdShowFail(AdError adError) {
        Log.e(TAG, "onAdShowFail" + adError.message + adError.code);
        if (mListener != null) {
            mListener.onPlacementFailedToShow(DGAdInfo.build(mBannerViewAd, mAdUnitId, false));
        }
    }

    /**
     * Runs once the SDK config is ready and starts the load that showAD put off.
     */
    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {

        @Override
        public void configLoad() {

            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadAd(DGAdUtils.getActivity());
                }
            });

        }
    };


    /**
     * Every call attaches the container again if it has no parent; when the ad parent layout is
     * null, the view comes back unattached and only a log line is written.
     */
    public DGAdBannerView getBannerView() {
        if (mBannerView == null) {
            Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
        }

        if (mBannerView.getParent() == null) {
            RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if(adParentLayout != null) {
                adParentLayout.addView(mBannerView);
            }else {
                DGAdLog.d("adParentLayout is null!");
            }

        }
        return mBannerView;
    }
    /**
     * Static, so it is shared by all banner placements and read from remote config only once per
     * process.
     */
    private static int[] intervals;

    public static int[] getIntervals() {
        if (intervals == null) {
            float[] defValues = {10, 20, 30, 40, 50};
            // The float values are cut to whole seconds, so 12.7 becomes 12.
            float[] rcIntervals = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_" + "intervals", defValues);
            intervals = new int[rcIntervals.length];
            for (int i = 0; i < rcIntervals.length; i++) {
                intervals[i] = (int)rcIntervals[i];
            }
        }
        return intervals;
    }

    /**
     * The listener receives fill, click, impression and failed-to-show events; while it is null
     * those events are dropped.
     */
    public void setListener(DGAdMediationManager.DGAdListener listener) {
        mListener = listener;
    }
}
