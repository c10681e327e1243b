/*
 * Loads and shows one splash ad, either through the bytedance msdk GMSplashAd or through the
 * TradPlus TPSplash, and reports progress to a single DGAdSplashMgrListener. Supports.isShowTT()
 * chooses the path, and the same check is made at load time and at show time. Callers must run
 * init first, then loadAd(listener, seconds), then showSplashAd once onSplashAdLoaded arrives. A
 * one-shot timer races the SDK load: whichever result comes first stops the timer, and mIsTimeOut
 * makes a success that arrives after the timeout get dropped. On the GM path, dismiss and skip are
 * coordinated through SplashMinWindowManager's shared flag.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.ixnotia.admediation.adapter.DGAdSplashAdapter;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.splash.SplashMinWindowManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.splash.SplashAdListener;
import com.tradplus.ads.open.splash.TPSplash;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DGAdSplashMgr implements DGAdSplashAdapter.DGAdSplashAdapterListener {
    private GMSplashAdListener mSplashAdListener;
    private GMSplashAdLoadCallback gmSplashAdLoadCallback;
    private FrameLayout mContainer;
    /**
     * GM path ad. loadSplashAd destroys it and replaces it, and destroy() releases it.
     */
    private GMSplashAd mSplashAd;

    public GMSplashAd getmSplashAd() {
        return mSplashAd;
    }

    public void setmSplashAd(GMSplashAd mSplashAd) {
        this.mSplashAd = mSplashAd;
    }

    /**
     * TradPlus path ad. It is replaced on each TradPlus load, and showSplashAd shows whichever was
     * created last.
     */
    private TPSplash tpSplash;

    public interface DGAdSplashMgrListener {
        void onSplashAdLoaded();

        void onSplashAdFailed();

        void onSplashAdShown();

        void onSplashClicked();

        void onSplashAdDismissed();

        void onSplashTimeOut();
    }

    /**
     * Non-null only while a timeout is pending. startTimeOutTimer does nothing if a timer already
     * exists, so callers stop the old one first.
     */
    private DGAdTimer mTimeOutTimer = null;
    private DGAdSplashAdapter mAdapter;
    private DGAdPlacementData mData;
    private DGAdConfig mConfig;
    private Activity mActivity;
    /**
     * Set only by the timer and reset by the public loadAd. While it is true, load successes from
     * either SDK are dropped and adapter failures stop retrying.
     */
    private boolean mIsTimeOut;
    /**
     * In milliseconds. It comes from the seconds argument of the public loadAd and is also handed
     * to the GM slot as that SDK's own timeout.
     */
    private long mTimeOutDelay;

    ArrayList<String> mPlatforms;
    private DGAdSplashMgrListener mListener;
    private int index;
    /**
     * Read by isReady(). A success that beats the timeout sets it, and adapter failure or expiry
     * clears it. Showing the ad does not clear it.
     */
    private boolean mIsLoaded;
    private String mAdUnitId;
    /**
     * The splash_0 object of the max config: unit_id is read for the GM path, trad_unit_id for
     * TradPlus. It stays null until init reaches it.
     */
    private JSONObject placementRoot;
    private String TAG = "DGAdSplashMgr";

    public static DGAdSplashMgr sInstance;

    /**
     * Creates the singleton lazily without synchronization. After destroy() the next call returns
     * a fresh instance that needs init again.
     */
    public static DGAdSplashMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdSplashMgr();
        }
        return sInstance;
    }

    /***
     * 展示广告
     */
    public void showSplashAd(FrameLayout splashContainer) {
        Log.e(TAG, "showSplashAd");
        // The container is only null-checked on the TradPlus path. That ad renders into the
        // container set through setContainer before loading.
        if (Supports.isShowTT()) {
            if (splashContainer != null && mSplashAd != null) {
                mSplashAd.showAd(splashContainer);
            }
        } else {
            if (splashContainer != null && tpSplash != null) {
                tpSplash.showAd();
            }
        }
    }

    /***
     * 初始化SDK
     */
    public void init(Context context) {
        Log.e(TAG, "init");
        DGAdUtils.setContext(context);
        // The cast throws ClassCastException unless context is an Activity. Both the GM ad and the
        // screen size used for its slot come from this activity.
        mActivity = (Activity) context;
        DGAdConfig.getInstance().async(mActivity);
        JSONObject maxConfig = DGAdConfig.getInstance().getMaxConfig();
        // Without a max config, placementRoot and the listeners stay unset, and a later loadAd()
        // fails at once in the private loadAd().
        if (maxConfig == null) {
            return;
        }
        // A failure during SDK setup is only printed, so placementRoot and the callbacks below are
        // still prepared.
        try {
            String app_key = maxConfig.optString("app_key");
            String trad_app_key = maxConfig.optString("trad_app_key");
            Log.e("DGAdSplashMgr", "app_key" + app_key);
            Supports.init(context, app_key, trad_app_key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // optJSONObject yields null when splash_0 is absent. The private loadAd then throws on it
        // and reports a failure.
        placementRoot = maxConfig.optJSONObject("splash_0");
        // Must run before any GM load, because loadSplashAd hands these callback objects to the
        // SDK.
        initListener();
    }

    private void initListener() {
        mSplashAdListener = new GMSplashAdListener() {
            @Override
            public void onAdShow() {
                Log.e("DGAdSplashMgr", "onAdShow");
                if (mListener != null) {
                    mListener.onSplashAdShown();
                }
            }

            @Override
            public void onAdShowFail(AdError adError) {
                if (mListener != null) {
                    mListener.onSplashAdFailed();
                }
            }

            @Override
            public void onAdSkip() {
                Log.e("DGAdSplashMgr", "onAdSkip");
                // Whichever of skip or dismiss arrives while the shared flag is clear sets it and
                // notifies the listener once. A later one closes the splash min window instead.
                if (!SplashMinWindowManager.getInstance().getIsCloseOrDismiss()) {
                    SplashMinWindowManager.getInstance().setIsCloseOrDismiss(true);
                    if (mListener != null) {
                        mListener.onSplashAdDismissed();
                    }
                } else {
                    SplashMinWindowManager.getInstance().closeSplash();
                }
            }

            @Override
            public void onAdDismiss() {
                Log.e("DGAdSplashMgr", "onAdDismiss");
                // Same once-only handling as onAdSkip.
                if (!SplashMinWindowManager.getInstance().getIsCloseOrDismiss()) {
                    SplashMinWindowManager.getInstance().setIsCloseOrDismiss(true);
                    if (mListener != null) {
                        mListener.onSplashAdDismissed();
                    }
                } else {
                    SplashMinWindowManager.getInstance().closeSplash();
                }
            }

            @Override
            public void onAdClicked() {
                Log.e("DGAdSplashMgr", "onAdClicked");
                if (mListener != null) {
                    mListener.onSplashClicked();
                }
            }
        };
        gmSplashAdLoadCallback = new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                Log.e("DGAdSplashMgr", "onSplashAdLoadSuccess");
                // A success after the timer fired is ignored entirely, leaving mIsLoaded false and
                // sending no load event.
                if (!mIsTimeOut) {
                    mIsLoaded = true;
                    if (mListener != null) {
                        mListener.onSplashAdLoaded();
                    }
                    stopTimeOutTimer();
                }

            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                Log.e("DGAdSplashMgr", "onSplashAdLoadFail");
                // Failures and SDK timeouts are passed on even after our own timer fired, so a
                // listener may get onSplashTimeOut followed by onSplashAdFailed or by a second
                // onSplashTimeOut.
                stopTimeOutTimer();
                if (mListener != null) {
                    mListener.onSplashAdFailed();
                }
            }

            @Override
            public void onAdLoadTimeout() {
                Log.e("DGAdSplashMgr", "onAdLoadTimeout");
                stopTimeOutTimer();
                if (mListener != null) {
                    mListener.onSplashTimeOut();
                }
            }
        };
    }

    /***
     * 加载广告
     */
    public void loadAd(DGAdSplashMgrListener listener, int timeOutSeconds) {
        // Resets per-load state, restarts the timer and starts the load. Example: timeOutSeconds 3
        // gives an mTimeOutDelay of 3000 ms, which is used by the timer and also by the GM slot.
        index = 0;
        mIsTimeOut = false;
        mListener = listener;
        // The product is computed in int before it is widened, so it overflows for values above
        // 2147483 seconds.
        mTimeOutDelay = timeOutSeconds * 1000;
        // Stopping first is required, because startTimeOutTimer keeps an existing timer and would
        // not restart the deadline.
        stopTimeOutTimer();
        startTimeOutTimer();
        loadAd();
    }

    private void loadAd() {
        Log.e("DGAdSplashMgr", "loadAd");
        try {
            // Only the GM path turns on splash min window support, which the skip and dismiss
            // handling above relies on.
            if (Supports.isShowTT()) {
                SplashMinWindowManager.getInstance().setSupportSplashMinWindow(true);
                mAdUnitId = placementRoot.optString("unit_id");
                loadSplashAd(mAdUnitId);
            } else {
                mAdUnitId = placementRoot.optString("trad_unit_id");
                loadTradSplashAd(mAdUnitId);
            }
        } catch (Exception ex) {
            // Any exception while starting a load, including a null placementRoot, ends this load
            // as failed and cancels the timer.
            stopTimeOutTimer();
            if (mListener != null) {
                mListener.onSplashAdFailed();
            }
        }
    }

    /***
     * 加载开屏广告
     */
    private void loadTradSplashAd(String codeId) {
        Log.e("DGAdSplashMgr", "loadTradSplashAd");
        // Built with the activity held by DGAdUtils rather than mActivity.
        tpSplash = new TPSplash(DGAdUtils.getActivity(), codeId);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("GDT_halfSplash", 1);
        tpSplash.setCustomParams(hashMap);
        tpSplash.loadAd(mContainer);
        //监听每层加载
        tpSplash.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void onAdAllLoaded(boolean isSuccess) {

            }

            @Override
            public void onAdStartLoad(String adSourceId) {

            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                //单层广告加载成功
            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                //单层广告加载失败
                Log.e("DGAdSplashMgr", "oneLayerLoadFailed" + tpAdError.getErrorMsg() + tpAdError.getErrorCode());

            }

            @Override
            public void onAdIsLoading(String adSourceId) {
                //广告已经被加载
            }

            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {
                //单层广告开始加载
            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {
                //广告开始竞价
            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                //广告竞价结束
            }

        });
        //监听广告状态
        tpSplash.setAdListener(new SplashAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                Log.e("DGAdSplashMgr", "onAdLoaded");
                // Same rule as the GM path: a load that completes after the timeout is dropped
                // without notifying the listener.
                if (mIsTimeOut) return;
                mIsLoaded = true;
                if (mListener != null) {
                    mListener.onSplashAdLoaded();
                }
                stopTimeOutTimer();

            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                Log.e("DGAdSplashMgr", "onAdLoadFailed" + tpAdError.getErrorCode() + tpAdError.getErrorMsg());
                stopTimeOutTimer();
                if (mListener != null) {
                    mListener.onSplashAdFailed();
                }
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                // TradPlus reports the ad as shown on impression, whereas the GM path does so on
                // onAdShow.
                Log.e("DGAdSplashMgr", "onAdImpression");
                if (mListener != null) {
                    mListener.onSplashAdShown();
                }
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                if (mListener != null) {
                    mListener.onSplashClicked();
                }
            }

            @Override
            public void onAdShowFailed(TPAdInfo tpAdInfo, TPAdError error) {
                Log.e("DGAdSplashMgr", "loadTradSplashAd");
                if (mListener != null) {
                    mListener.onSplashAdFailed();
                }
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                // Unlike the GM path, a TradPlus close goes straight to the listener without the
                // SplashMinWindowManager once-only check.
                Log.e("DGAdSplashMgr", "onAdClosed");
                if (mListener != null) {
                    mListener.onSplashAdDismissed();
                }
            }
        });
    }

    /***
     * 拉取广告
     */
    public void loadSplashAd(String codeId) {
        // Each call destroys the previous instance before replacing mSplashAd.
        if (mSplashAd != null) {
            mSplashAd.destroy();
        }
        // Built with mActivity, so init must have run first.
        mSplashAd = new GMSplashAd(mActivity, codeId); //此处传入activity
        mSplashAd.setAdSplashListener(mSplashAdListener);
        setmSplashAd(mSplashAd);
        // Requests an image at full screen width and height and uses mTimeOutDelay, cast to int
        // milliseconds, as the SDK's own load timeout.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(mActivity), UIUtils.getScreenHeight(mActivity))
                .setTimeOut((int) mTimeOutDelay)
                .setSplashButtonType(1)
                .setSplashPreLoad(true)
                .setDownloadType(1)
                .setBidNotify(true)
                .setSplashShakeButton(true)
                .build();
        mSplashAd.loadAd(adSlot, null, gmSplashAdLoadCallback);
    }

    public boolean isReady() {
        return mIsLoaded;
    }


    /**
     * The timer fires once. It marks the manager as timed out so later successes are ignored,
     * then clears itself.
     */
    private void startTimeOutTimer() {
        // Only one timer can be pending. A second call while one exists keeps the original
        // deadline.
        if (mTimeOutTimer == null) {
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    // The public loadAd resets mIsTimeOut, so only this load's late success is ignored.
                    mIsTimeOut = true;
                    if (mListener != null) {
                        mListener.onSplashTimeOut();
                    }
                    // Clearing the field lets the next loadAd start a new timer.
                    stopTimeOutTimer();
                }
            }, mTimeOutDelay, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null) {
            mTimeOutTimer.invalidate();
            // Nulling the field is what allows startTimeOutTimer to create a new timer later.
            mTimeOutTimer = null;
        }
    }

    @Override
    public void onSplashAdLoaded(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        // After the timeout the adapter is discarded. Otherwise success is recorded only if a
        // listener is set, so with no listener mIsLoaded stays false and the timer keeps running.
        if (mIsTimeOut) {
            if (mAdapter != null) {
                mAdapter.invalidate();
                mAdapter = null;
            }
        } else if (mListener != null) {
            mIsLoaded = true;
            mListener.onSplashAdLoaded();
            stopTimeOutTimer();
        }
    }

    @Override
    public void onSplashAdFailed(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        Log.e("DGAdSplashMgr", "onSplashAdFailed");
        // Drops the failed adapter. If no timeout has happened, it either reports a final failure
        // once index has reached the size of mPlatforms or starts another load.
        if (mAdapter != null) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        mIsLoaded = false;
        if (!mIsTimeOut) {
            if (index >= mPlatforms.size()) {
                if (mListener != null) {
                    mListener.onSplashAdFailed();
                }
            } else {
                loadAd();
            }
        }
    }

    @Override
    public void onSplashAdShown(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        if (mListener != null) {
            mListener.onSplashAdShown();
        }
    }

    @Override
    public void onSplashAdClicked(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        if (mListener != null) {
            mListener.onSplashClicked();
        }
    }

    @Override
    public void onSplashAdDismissed(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        if (mListener != null) {
            mListener.onSplashAdDismissed();
        }
    }

    @Override
    public void onSplashAdExpired(DGAdSplashAdapter splashAdAdapter, DGAdInfo adInfo) {
        // An expired ad is no longer ready, so the flag is cleared and the adapter is released.
        mIsLoaded = false;
        if (mAdapter != null) {
            mAdapter.invalidate();
            mAdapter = null;
        }
    }

    public void setContainer(FrameLayout splashContainer) {
        mContainer = splashContainer;
    }

    /**
     * Stops the timer of the instance it is called on, but releases the ad, activity and listener
     * of the singleton, then drops the singleton. When called on the singleton these are the same
     * object.
     */
    public void destroy() {
        if (sInstance != null) {
            stopTimeOutTimer();
            if (sInstance.mSplashAd != null) {
                sInstance.mSplashAd.destroy();
                sInstance.mSplashAd = null;
            }
            sInstance.mActivity = null;
            sInstance.mListener = null;
            sInstance = null;
        }
    }
}
