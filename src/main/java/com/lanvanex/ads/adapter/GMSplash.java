/*
 * Loads and shows a splash ad through a mediation SDK for the TradPlus splash adapter base.
 * loadCustomAd reads placement and display settings from serverExtras and an optional timeout from
 * localExtras, then initializes the SDK through GMInitManager. Once the SDK is ready, loadConfig
 * either calls requestSplash at once or waits for the config callback. requestSplash builds the ad
 * from the current Activity and reports the load result to mLoadAdapterListener, and showAd later
 * puts the ad into mAdContainerView. When zoom_out is 1, a min-window listener animates the ad
 * into the activity's content view and the close is deferred until that playback ends; clean
 * releases the ad and drops the config wait.
 */
package com.lanvanex.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashMinWindowListener;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.lanvanex.ads.adapter.utils.SplashMinWindowManager;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.lang.ref.SoftReference;
import java.util.Map;

public class GMSplash extends TPSplashAdapter {

    private static final String TAG = "GMSplash";
    private GMSplashAd mGMSplashAd;
    /**
     * Set by close so onAdClosed is forwarded at most once; nothing here resets it.
     */
    private boolean isClose;
    private String mPlacementId;//穿山甲代码位id
    /**
     * Milliseconds. A "time_out" local extra replaces this only when it is 3000 or more, so a
     * value of 1500 is ignored and 3000 stays.
     */
    private int timeout = 3000;//广告素材加载超时时间
    private int mPopConfirm = 0;//穿山甲点击下载后，弹窗提醒设置
    /**
     * Only the value 1 turns on min-window setup in requestSplash and, once the min window has
     * started, stops skip and dismiss from closing.
     */
    private int mZoomOut = 2;//开屏点睛开关设置
    private int mClickAreas = 1;//开屏区域设置
    /**
     * Stays 0 until the first onAdShow that finds a show listener, so onAdShown is forwarded a
     * single time.
     */
    private int adShown = 0;
    private SplashMinWindowListener mSplashMinWindowListener;
    /**
     * Becomes true only in onMinWindowStart.
     */
    private boolean isSupportClickEye = false;
    private boolean showInCurrent = false;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // With no load listener no result could be reported, so nothing is loaded.
        if (mLoadAdapterListener == null) return;

        // A null or empty serverExtras keeps the defaults: placement id null, popconfirm 0,
        // zoom_out 2, click_areas 1.
        if (serverExtras != null && serverExtras.size() > 0) {
            mPlacementId = serverExtras.get("placementId");
            // These two keys must be present and numeric whenever serverExtras is non-empty;
            // parseInt throws on a missing or non-numeric value.
            mPopConfirm = Integer.parseInt(serverExtras.get("popconfirm"));
            mZoomOut = Integer.parseInt(serverExtras.get("zoom_out"));

            // click_areas is optional; when it is absent the splash button type stays 1.
            if (serverExtras.containsKey("click_areas")) {
                mClickAreas = Integer.parseInt(serverExtras.get("click_areas"));
                Log.i(TAG, "点击区域 ClickAreas: " + mClickAreas);
            }
        }

        if (localExtras != null && localExtras.size() > 0) {
            if (localExtras.containsKey("time_out")) {
                int expectTimeout = (int) localExtras.get("time_out");
                if (expectTimeout >= 3000) {
                    timeout = expectTimeout;
                    Log.i(TAG, "timeout: " + timeout);
                }
            }
        }

        // Loading continues asynchronously; an init failure is reported as a load failure carrying
        // the SDK's code and message.
        GMInitManager.getInstance().initSDK(context, localExtras,serverExtras,new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                loadConfig();
            }

            @Override
            public void onFailed(String code, String msg) {
                if(mLoadAdapterListener!=null) {
                    TPError tpError = new TPError("Third-party network SDK failed to init");
                    tpError.setErrorCode(code);
                    tpError.setErrorMessage(msg);
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }
        });

    }

    /**
     * Held in a field so that clean can unregister the same instance that loadConfig registered.
     */
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.i(TAG, "config配置Load成功，请求广告 ");
            //config配置拉取成功，开始加载广告
            requestSplash();
        }
    };

    private void loadConfig() {
        // If the config has already been fetched, the ad is requested now; otherwise requestSplash
        // runs from mSettingConfigCallback when the config arrives.
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.i(TAG, "当前config配置存在,直接请求广告 ");
            //当前config配置存在，SDK的config配置信息已经拉取成功，可以直接调用config配置
            //走到这里说明config配置已经拉取成功，直接可以请求广告了
            requestSplash();
        } else {
            Log.i(TAG, "当前config配置不存在，正在请求config配置....");
            //等待config配置拉取完成后再请求广告
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    GMSplashAdListener gmSplashAdListener = new GMSplashAdListener() {
        @Override
        public void onAdClicked() {
            Log.i(TAG, "onAdClicked: ");
            if(mShowListener != null)
                mShowListener.onAdClicked();
        }

        @Override
        public void onAdShow() {
            // If no show listener exists at the first onAdShow, adShown stays 0, so a later
            // onAdShow can still report the show.
            if(mShowListener != null && adShown == 0) {
                Log.i(TAG, "onAdShow: ");
                adShown = 1;
                mShowListener.onAdShown();
            }
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Log.i(TAG, "onAdShowFail: code :" + adError.code + ", message :" + adError.message);
            TPError tpError = new TPError("Didn't find valid adv.Show Failed");
            tpError.setErrorCode(adError.code + "");
            tpError.setErrorMessage(adError.message);
            if(mShowListener != null)
                mShowListener.onAdVideoError(tpError);
        }

        @Override
        public void onAdSkip() {
            //点睛开屏或者点睛广告不能直接关闭
            if(!(mZoomOut == 1 && isSupportClickEye)) {
                Log.i(TAG, "onAdSkip: ");
                close();
            }
        }

        @Override
        public void onAdDismiss() {
            //点睛开屏或者点睛广告不能直接关闭
            if(!(mZoomOut == 1 && isSupportClickEye)) {
                // Same rule as onAdSkip: after the min window has started, dismissal leaves the
                // close to the end of the min-window playback.
                Log.i(TAG, "onAdDismiss: ");
                close();
            }
        }
    };

    private void requestSplash() {
        // The Activity comes from GlobalTradPlus, not from the Context given to loadCustomAd;
        // without one the load fails right away.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if(mLoadAdapterListener != null)
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            Log.i(TAG, "GMSplashAd need activity，but activity == null.");
            return;
        }
        // 1、创建开屏广告实例
        mGMSplashAd = new GMSplashAd(activity, mPlacementId);
        // 初始化开屏小窗口管理器，主要用来处理开屏点睛样式的相关功能
        if (mZoomOut == 1 && mAdContainerView != null) {
            Log.i(TAG, "开屏点睛ZoomOut: " + mZoomOut);
            SplashMinWindowManager.getInstance().setSupportSplashMinWindow(true);
            initSplashMinWindowData(activity, mGMSplashAd, mAdContainerView);
        }

        // 2、设置广告的监听器
        mGMSplashAd.setAdSplashListener(gmSplashAdListener);
        // 3、 创建开屏广告请求参数 GMAdSlotSplash
        GMAdSlotSplash adSlotSplash = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity)) //使用屏幕宽高作为图片尺寸
                .setTimeOut(timeout)   //设置开屏请求超时时间
                .setSplashButtonType(mClickAreas) //开屏点击区域
                .setDownloadType(GMInitManager.popConfim(mPopConfirm))      //设置下载类型
                .build();
        // 4、发起广告请求，加载广告物料数据
        mGMSplashAd.loadAd(adSlotSplash, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                Log.i(TAG, "onSplashAdLoadSuccess: ");
                if (mLoadAdapterListener != null){
                    // The loaded ad is stored as the network object before loadAdapterLoaded is
                    // called, so it is available when the load is reported.
                    setNetworkObjectAd(mGMSplashAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                Log.i(TAG, "onSplashAdLoadFail: code :" + adError.code + ", message :" + adError.message);
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(adError.code + "");
                tpError.setErrorMessage(adError.message);
                if(mLoadAdapterListener != null)
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            }

            @Override
            public void onAdLoadTimeout() {
                Log.i(TAG, "onAdLoadTimeout: ");
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                // A timeout is reported as a load failure, with only a message and no error code.
                tpError.setErrorMessage("onAdLoadTimeout");
                if(mLoadAdapterListener != null)
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            }
        });
    }

    /**
     * If there is no show listener yet, isClose stays false, so a later call can still report the
     * close.
     */
    private void close() {
        if(mShowListener != null) {
            if (!isClose) {
                isClose = true;
                mShowListener.onAdClosed();
            }
        }
    }
    /**
     * 开屏小窗口数据和相关监听器设置
     *
     * @param ad  开屏广告实例
     * @param adContainerViewGroup  广告容器view
     */
    private void initSplashMinWindowData(Activity activity,  GMSplashAd ad, ViewGroup adContainerViewGroup) {
        // With either argument null, no min-window listener is set and the ad shows without the
        // min-window style.
        if (ad == null || adContainerViewGroup == null) {
            return;
        }
        Log.i(TAG, "initSplashMinWindowData: ");
        //初始化Splash的小窗口管理器
        mSplashMinWindowListener = new SplashMinWindowListener(activity, ad, adContainerViewGroup);
        ad.setMinWindowListener(mSplashMinWindowListener);
    }

    /**
     * Keeps the Activity only through a SoftReference; if it has been collected,
     * startSplashAnimationStart returns without animating.
     */
    public class SplashMinWindowListener implements GMSplashMinWindowListener {
        private SoftReference<Activity> mActivity;
        private GMSplashAd mSplashAd;
        private View mSplashView;

        public SplashMinWindowListener(Activity activity,GMSplashAd splashAd,View splashView) {
            mActivity = new SoftReference<>(activity);
            mSplashAd = splashAd;
            mSplashView = splashView;
        }

        @Override
        public void onMinWindowStart() {
            Log.d(TAG, "该广告支持开屏小窗模式, 开始执行开屏小窗动画onMinWindowStart");
            // From here on, skip and dismiss no longer close the ad when zoom_out is 1.
            isSupportClickEye = true;
            SplashMinWindowManager.getInstance().setSupportSplashMinWindow(true);
            startSplashAnimationStart();
        }

        @Override
        public void onMinWindowPlayFinish() {
            Log.d(TAG, "onMinWindowPlayFinish");
            // The shared manager data is cleared and the zoom-out end is reported before the
            // single close.
            SplashMinWindowManager.getInstance().clearSplashStaticData();
            if(mShowListener != null) {
                mShowListener.onZoomOutEnd();
            }
            close();
        }

        /**
         * 收到回调后，开始显示开屏小窗view
         */
        private void startSplashAnimationStart() {
            Log.i(TAG, "startSplashAnimationStart: ");
            if (mActivity.get() == null || mSplashAd == null || mSplashView == null) {
                //数据有问题，请确保Activity没有被回收，或者传入参数是否为null
                return;
            }
            //开始执行小窗口动画，使用Activity的content作为容器
            SplashMinWindowManager.getInstance().showMinWindow(mSplashAd, mSplashView, (ViewGroup) mActivity.get()
                    .findViewById(android.R.id.content), (ViewGroup) mActivity.get().findViewById(android.R.id.content),
                    new SplashMinWindowManager.AnimationCallBack() {
                        @Override
                        public void animationStart(int animationTime) {
                            //在这里监听到开屏点睛动画开始执行
                            Log.i(TAG, "animationStart: ");
                        }

                        @Override
                        public void animationEnd() {
                            //在这里监听到开屏点睛动画结束执行
                            Log.i(TAG, "animationEnd: ");
                            if (mSplashAd != null) {
                                // Tells the ad that the min-window animation has ended.
                                mSplashAd.splashMinWindowAnimationFinish();
                            }
                        }
                    });
        }
    }

    @Override
    public void showAd() {
        // Showing needs both a loaded ad and a container supplied by the base class; otherwise the
        // failure is reported through onAdVideoError.
        if(mGMSplashAd != null && mAdContainerView != null) {
            mGMSplashAd.showAd(mAdContainerView);
        } else {
            TPError tpError = new TPError("Didn't find valid adv.Show Failed");
            tpError.setErrorMessage("AdContainerView == null or GMSplashA == null");
            if(mShowListener != null)
                mShowListener.onAdVideoError(tpError);
        }
    }

    @Override
    public void clean() {
        if(mGMSplashAd != null) {
            // The listener is detached before destroy so that no further ad callbacks reach this
            // adapter, and the reference is then cleared so isReady returns false.
            mGMSplashAd.setAdSplashListener(null);
            mGMSplashAd.destroy();
            mGMSplashAd = null;
        }
        // Drops the wait registered by loadConfig, so a config that arrives later does not call
        // requestSplash after clean.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
    }

    @Override
    public boolean isReady() {
        // False before a load has created the ad and after clean has cleared it.
        return mGMSplashAd != null && mGMSplashAd.isReady();
    }

    @Override
    public String getNetworkName() {
        return RequestUtils.getInstance().getCustomAs("49");
    }

    @Override
    public String getNetworkVersion() {
        return GMMediationAdSdk.getSdkVersion();
    }

}
