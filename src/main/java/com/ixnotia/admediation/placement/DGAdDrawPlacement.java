/*
 * Loads one express draw-feed ad through TTAdNative, places its view in a centred content layout
 * on the ad parent layout, and shows it with showInteractionExpressAd. isLoaded and isLoading
 * guard loadAd, so only one request runs and a loaded ad is not replaced. A failed or empty load
 * schedules a retry with a growing delay, and a render failure reloads at once. Showing clears
 * isLoaded and starts a DGAdTimer whose callback calls loadAd, which stops that timer before
 * loading.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DGAdDrawPlacement extends DGAdPlacement implements TTAdNative.NativeExpressAdListener {
    private String Tag = "DGAdDrawPlacement";
    private String mAdUnitId;

    private TTNativeExpressAd ttNativeExpressAd;
    private TTAdNative adNative;
    private boolean isLoaded = false;
    private boolean isLoading = false;

    // 加载失败的信息
    private int retryAttempt = 0;

    private TTNativeAdView mContentLayout = null;

    private DGAdTimer mTimeOutTimer;

    /**
     * At most one timer exists at a time; a call while one is live does nothing.
     */
    private void startTimeOutTimer() {
        if (mTimeOutTimer != null) return;

        mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
            @Override
            public void run(DGAdTimer timer) {
                loadAd();
            }
        }, 60 * 1000,false);
        mTimeOutTimer.scheduleNow();
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null) {
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }

    public DGAdDrawPlacement(String pid, String adUnitId) {
        super(pid, DGAdType.Native);
        this.mAdUnitId = adUnitId;
    }

    @Override
    public boolean hasCached() {
        // adNative is set when a load starts but isLoaded only when it succeeds, so this is true
        // only after a successful load that has not been shown yet.
        if (adNative == null || !isLoaded) return false;

        return true;
    }

    @Override
    public void showADByPlatforms(long tokenToKill) {
        // tokenToKill is not used; this always shows with loadFirst false.
        showAD(false);
    }

    @Override
    public void showAD(boolean loadFirst) {
        Log.e(Tag, "showAD");
        if (hasCached()) {
            // Cleared before showing so the same ad is not reported as cached again; the timer
            // started next is what leads to the next load.
            isLoaded = false;
            startTimeOutTimer();
            // 缓存成功，可以展示了
            ttNativeExpressAd.showInteractionExpressAd(DGAdUtils.getActivity());
        } else {
            // With nothing cached, the listener gets a failure and no load is started here;
            // loadFirst plays no part.
            if (getListener() != null) {
                getListener().onPlacementFailedToShow(this, buildAdInfo());
            }
        }
    }

    public void loadAd(Activity activity) {
        Log.e(Tag, "loadAdloadAdloadAd" + mAdUnitId);
        loadAd();
    }

    private void loadAd() {

        // Any pending timer is dropped first, whether the call comes from the timer, a retry or a
        // caller.
        stopTimeOutTimer();

        if (isLoaded) {
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        // A fresh TTAdNative is made for every request, and the accepted size comes from the
        // screen width in dp and UIUtils.getHeight, both truncated to int.
        adNative = TTAdSdk.getAdManager().createAdNative(DGAdUtils.getActivity());

        float w = UIUtils.getScreenWidthDp(DGAdUtils.getActivity());
        float h = UIUtils.getHeight(DGAdUtils.getActivity());

        AdSlot adSlot = new AdSlot.Builder().setCodeId(mAdUnitId).setSupportDeepLink(true)
                .setAdCount(1).setExpressViewAcceptedSize((int) w, (int) h).build();

        adNative.loadExpressDrawFeedAd(adSlot, this);
    }

    /**
     * A new info is built for each event; it always reports the Interstitial type, the High grade,
     * and the ad unit id as platform id.
     */
    public DGAdInfo buildAdInfo() {
        DGAdInfo info = new DGAdInfo();
        info.setmAdType(DGAdType.Interstitial);
        info.setmIsSubs(false);
        info.setmPlatformId(mAdUnitId);
        info.setmGrade(DGAdCacheGroupGrade.High);
        return info;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e("DGAdDrawPlacement", "onError" + errCode + errMsg);
        retryAttempt++;
        isLoading = false;
        long delayMillis;
        // With an interval table, attempt n uses entry n - 1 and stays on the last entry past its
        // end: intervals {5, 10, 30} give 5 s, 10 s, then 30 s for every later attempt.
        if (getIntervals().length > 0) {
            delayMillis =
                    TimeUnit.SECONDS.toMillis(getIntervals()[Math.min(this.retryAttempt - 1,
                            getIntervals().length - 1)]);
        } else {
            // 指数算法
            long retryDelay = (long) Math.max(6, Math.pow(2, Math.min(6, this.retryAttempt)));
            // Without a table the delay is max(6, 2^min(6, attempt)) seconds: attempts 1 and 2
            // give 6, attempt 3 gives 8, and attempt 6 and later give 64.
            delayMillis = TimeUnit.SECONDS.toMillis(retryDelay);
        }


        // Handler() binds to the looper of the thread that delivers onError; when the retry runs,
        // loadAd returns early if a load has since succeeded or started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DGAdDrawPlacement.this.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.e("DGAdDrawPlacement", "onNativeExpressAdLoad");
        // An empty list is a load without a fill: it fails as an error does, and is retried.
        if (ads.size() <= 0) {
            onError(-1, "no ad in the list");
            return;
        }

        // Success resets the backoff count, so the next failure starts again from the first delay.
        retryAttempt = 0;
        isLoaded = true;
        isLoading = false;

        ttNativeExpressAd = ads.get(0);

        Map extraInfo = ttNativeExpressAd.getMediaExtraInfo();
        Log.e("DGAdDrawPlacement", "extraInfoextraInfo"+extraInfo);
        if (extraInfo != null) {

            Log.e("extraInfoextraInfo", "extraInfoextraInfo"+extraInfo.get("price"));
        }

        // Any previous ad view is removed, so the content layout holds only the newest ad.
        getContentLayout().removeAllViews();
        getContentLayout().addView(ttNativeExpressAd.getExpressAdView());

        ttNativeExpressAd.setCanInterruptVideoPlay(true);
        ttNativeExpressAd.render();

        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (getListener() != null) {
                    getListener().onPlacementClick(DGAdDrawPlacement.this, buildAdInfo(), null);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Map extraInfo = ttNativeExpressAd.getMediaExtraInfo();
                Log.e("DGAdDrawPlacement", "extraInfoextraInfo"+extraInfo);
                if (extraInfo != null) {
                    // 获取竞价价格
                    Log.e("extraInfoextraInfo", "extraInfoextraInfo"+extraInfo.get("price"));
                }
                if (getListener() != null) {
                    getListener().onPlacementImpression(DGAdDrawPlacement.this, buildAdInfo(), null);
                }
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                // A failed render clears isLoaded and reloads at once; isLoading is already false
                // after the load, so loadAd goes through.
                if (getListener() != null) {
                    getListener().onPlacementFailedToShow(DGAdDrawPlacement.this, buildAdInfo());
                }
                // 重新加载
                isLoaded = false;
                DGAdDrawPlacement.this.loadAd();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });


        if (getListener() != null) {
            getListener().onPlacementFilled(this, buildAdInfo());
        }
    }

    public TTNativeAdView getContentLayout() {
        // Created once and added to the ad parent layout at that moment; later calls reuse it,
        // with its white background, wrap-content size and centring.
        if (null == mContentLayout) {
            mContentLayout = new TTNativeAdView(DGAdUtils.getContext());
            DGAdUtils.getAdParentLayout().addView(mContentLayout);
            mContentLayout.setBackgroundColor(Color.WHITE);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 居中
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mContentLayout.setLayoutParams(params);
        }
        return mContentLayout;
    }
}
