/*
 * Adapts three full-screen ad formats of the mediation SDK to the TradPlus interstitial adapter
 * contract. loadCustomAd reads server and local extras into fields, registers the load listener
 * with a shared router keyed by placementId, and initializes the SDK through GMInitManager. It
 * then waits for the SDK config if it is not yet present and builds one ad object chosen by
 * mInterstitialType: 1 is full video, 2 is interstitial and 3 is interstitial full. Load results
 * go to mLoadAdapterListener, while showAd attaches one of three listener fields that forward show
 * events to the router's show listener for the same placementId. clean destroys whichever ad
 * objects exist and detaches the config callback and the router listeners.
 */
package com.lanvanex.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.Map;

/**
 * One instance holds the state of one load and show cycle: the extras parsed in loadCustomAd, the
 * selected type and at most one live ad object per format.
 */
public class GMInterstitial extends TPInterstitialAdapter {

    public static final String TAG = "GMInterstitial";
    /**
     * Keys both the ad objects and the router's load and show listeners, so every router lookup in
     * this class depends on it being set by loadCustomAd first.
     */
    private String placementId;
    /**
     * Converted by GMInitManager.popConfim into the download type of the type 2 and type 3 slots;
     * the full video slot built for type 1 does not use it.
     */
    private int mPopConfirm;

    private String customData;
    private String userId;

    /**
     * Stays null until loadCustomAd gets past its early returns, which is why the SDK listener
     * callbacks check it before use.
     */
    private InterstitialCallbackRouter mCallbackRouter;
    private GMInterstitialFullAd mGMInterstitialFullAd;
    private GMInterstitialAd mGMInterstitialAd;
    private GMFullVideoAd mGMFullVideoAd;

    /**
     * Set only in loadCustomAd and read again by showAd and isReady, so all three must see the
     * same value; showAd treats any value other than 1 or 2 like type 3.
     */
    private int mInterstitialType;
    /**
     * Kept at 1 unless the server extras give a non-zero value; the slot builders map 1 to
     * orientation 1 and any other value to 2, so "direction" "2" gives orientation 2 and "0" keeps
     * 1.
     */
    private int direction = 1;
    private int mWidth = 600;
    private int mHeight = 600;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // With no load listener there is nobody to report success or failure to, so the method
        // returns before reading any extras.
        if (mLoadAdapterListener == null) {
            return;
        }
        // An absent or empty server map fails the load at once, before any router registration or
        // SDK init.
        if (serverExtras == null || serverExtras.size() <= 0) {
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            return;
        }

        // May be null when the key is absent; it is still used as the router key and the ad unit
        // id below.
        placementId = serverExtras.get("placementId");
        // Both "popconfirm" and "full_screen_type" are required. A missing or non-numeric value
        // fails the load.
        try {
            mPopConfirm = Integer.parseInt(serverExtras.get("popconfirm"));
            mInterstitialType = Integer.parseInt(serverExtras.get("full_screen_type"));
        } catch (NumberFormatException e) {
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            return;
        }
        String directionStr = serverExtras.get("direction");
        if (!TextUtils.isEmpty(directionStr)) {
            // A value of zero is treated like an absent value and leaves the default 1 in place.
            if (Integer.parseInt(directionStr) != 0) {
                direction = Integer.parseInt(directionStr);
                Log.i(TAG, "direction: " + direction);
            }
        }

        // Width and height stay at 600 x 600 unless the local extras give them. They are used only
        // by types 2 and 3, because the full video slot takes no image size.
        if (localExtras != null && localExtras.size() > 0) {
            if (localExtras.containsKey("interstitial_width")) {
                // The cast unboxes the stored Object, so the caller must put an Integer under this
                // key.
                mWidth = (int) localExtras.get("interstitial_width");
                Log.i(TAG, "Width: " + mWidth);
            }
            if (localExtras.containsKey("interstitial_height")) {
                mHeight = (int) localExtras.get("interstitial_height");
                Log.i(TAG, "Height: " + mHeight);
            }
            if (localExtras.containsKey("user_id")) {
                // Null or empty ids are stored as "", while an absent key leaves userId null; the
                // slot builders guard both cases with TextUtils.isEmpty.
                userId = (String) localExtras.get("user_id");
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
            }
            if (localExtras.containsKey("custom_data")) {
                customData = (String) localExtras.get("custom_data");
                if (TextUtils.isEmpty(customData)) {
                    customData = "";
                }
            }
        }
        // The router is shared by instance; after adding, the field is reassigned to whatever
        // listener the router holds for this placementId, and every later load callback reports
        // through that reference.
        mCallbackRouter = InterstitialCallbackRouter.getInstance();
        mCallbackRouter.addListener(placementId, mLoadAdapterListener);
        mLoadAdapterListener = mCallbackRouter.getListener(placementId);

        // Init completes asynchronously; only onSuccess continues the load, and onFailed ends it
        // with the SDK's code and message.
        GMInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                loadConfig();
            }

            @Override
            public void onFailed(String code, String message) {
                if (mLoadAdapterListener != null) {
                    TPError tpError = new TPError("Third-party network SDK failed to init");
                    tpError.setErrorCode(code);
                    tpError.setErrorMessage(message);

                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }
        });
    }

    /**
     * Requests the ad at once when the SDK config is already loaded, otherwise registers
     * mSettingConfigCallback so the request starts when the config arrives.
     */
    private void loadConfig() {
        //判断config是否加载,已加载成功立即请求广告
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.i(TAG, "当前config配置存在,直接请求广告 ");
            requestInterstitial();//load广告
        } else {
            Log.i(TAG, "当前config配置不存在，正在请求config配置....");
            //设置config回调，等待config下发之后再加载广告
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * Kept in a final field so clean can unregister the same instance that loadConfig registered.
     */
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.i(TAG, "config配置Load成功，请求广告 ");
            requestInterstitial();
        }
    };
    private void requestInterstitial() {
        // Uses the current activity held by GlobalTradPlus rather than the Context given to
        // loadCustomAd, because each ad object is built with an Activity.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if (mLoadAdapterListener != null) {
                // Fails the load through the router's listener for this placementId, which is the
                // same object mLoadAdapterListener refers to after loadCustomAd.
                mCallbackRouter.getListener(placementId).loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            Log.i(TAG, "GMInterstitial need activity，but activity == null.");
            return;
        }
        Log.i(TAG, "full_screen_video: "+mInterstitialType);

        // Selects the ad format from the server's full_screen_type value; each branch builds its
        // own slot and ad object.
        if (mInterstitialType == 1){
            initFullScreen(activity);
        }else if (mInterstitialType == 2){
            initInterstitial(activity);
        }else if (mInterstitialType == 3){
            initInterstitialFull(activity);
        }

    }

    private void initInterstitialFull(Activity activity) {
        Log.i(TAG,"initInterstitialFull: 插全屏");

        // Each request builds a new ad object in this field, which isReady, showAd and clean read
        // afterwards.
        mGMInterstitialFullAd = null;
        mGMInterstitialFullAd = new GMInterstitialFullAd(activity, placementId);

        // The interstitial full slot carries the download type, the image size from mWidth and
        // mHeight, the user id and the orientation.
        GMAdSlotInterstitialFull interstitialFull = new GMAdSlotInterstitialFull.Builder()
                .setDownloadType(GMInitManager.popConfim(mPopConfirm))
                .setImageAdSize(mWidth, mHeight)
                .setUserID(TextUtils.isEmpty(userId)?"":userId)
                .setOrientation(direction == 1 ? 1 : 2)
                .build();
        // Success comes in two stages: onInterstitialFullAdLoad only logs, and the load is
        // reported as done only once the ad is cached.
        mGMInterstitialFullAd.loadAd(interstitialFull, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError error) {
                Log.i(TAG, "onInterstitialFullLoadFail: code :" + error.code + ", message :" + error.message);
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(error.code + "");
                tpError.setErrorMessage(error.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }

            @Override
            public void onInterstitialFullAdLoad() {
                Log.i(TAG, "onInterstitialFullAdLoad: ");
            }

            @Override
            public void onInterstitialFullCached() {
                Log.i(TAG, "onInterstitialFullCached: 缓存成功");
                // Records the load time that isAdsTimeOut checks later in isReady.
                setFirstLoadedTime();
                if (mLoadAdapterListener != null) {
                    // The ad object is handed to the base adapter before loadAdapterLoaded so it
                    // is already available when the listener is notified.
                    setNetworkObjectAd(mGMInterstitialFullAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }
        });
    }

    private void initInterstitial(Activity activity) {
        Log.i(TAG,"requestInterstitial: 插屏广告");
        mGMInterstitialAd = null;
        mGMInterstitialAd = new GMInterstitialAd(activity, placementId);
        // The interstitial slot sets only download type and image size, with no user id or
        // orientation.
        GMAdSlotInterstitial interstitial = new GMAdSlotInterstitial.Builder()
                .setDownloadType(GMInitManager.popConfim(mPopConfirm))
                .setImageAdSize(mWidth, mHeight)
                .build();

        mGMInterstitialAd.loadAd(interstitial, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoadFail(AdError error) {
                Log.i(TAG, "onInterstitialLoadFail: code :" + error.code + ", message :" + error.message);
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(error.code + "");
                tpError.setErrorMessage(error.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }

            // This format has no separate cache callback, so success is reported here as soon as
            // the load completes.
            @Override
            public void onInterstitialLoad() {
                Log.i(TAG, "onInterstitialLoad:");
                setFirstLoadedTime();
                if (mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMInterstitialAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }
        });
    }

    private void initFullScreen(Activity activity) {
        Log.i(TAG,"requestFullScreen: 全屏插屏");
        mGMFullVideoAd = null;
        mGMFullVideoAd = new GMFullVideoAd(activity, placementId);
        // The full video slot takes only the user id and orientation, with no download type or
        // image size.
        GMAdSlotFullVideo fullVideo = new GMAdSlotFullVideo.Builder()
                .setUserID(TextUtils.isEmpty(userId)?"":userId)
                .setOrientation(direction == 1 ? 1 : 2)
                .build();

        // As with type 3, onFullVideoAdLoad only logs and the load is reported as done from
        // onFullVideoCached.
        mGMFullVideoAd.loadAd(fullVideo, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError error) {
                Log.i(TAG, "onFullVideoLoadFail: code :" + error.code + ", message :" + error.message);
                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(error.code + "");
                tpError.setErrorMessage(error.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }

            @Override
            public void onFullVideoAdLoad() {
                Log.i(TAG, "onFullVideoAdLoad: ");
            }

            @Override
            public void onFullVideoCached() {
                Log.i(TAG, "onFullVideoCached: 缓存成功");
                setFirstLoadedTime();
                if (mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMFullVideoAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }
        });
    }

    @Override
    public void showAd() {
        // Without a show listener no outcome can be reported, so the method returns and nothing is
        // shown.
        if (mShowListener == null) {
            return;
        }
        // Registering here lets the SDK listener fields below find this show listener through
        // getShowListener(placementId).
        mCallbackRouter.addShowListener(placementId, mShowListener);
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if (mCallbackRouter.getShowListener(placementId) != null) {
            TPError tpError = new TPError("Context is not Acvitiy context");
            tpError.setErrorMessage("GMInterstital need activity，but activity == null.");
            mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
            }
            return;
        }
        // One error object is shared by the three null checks, and each branch sets its own
        // message before reporting it.
        TPError tpError = new TPError("Unspecified error.");
        if (mInterstitialType == 1){
            if (mGMFullVideoAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    tpError.setErrorMessage("showFailed: GMFullVideoAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
                return;
            }
            Log.i(TAG, "showFullAd: 全屏插屏");
            // The listener must be attached before showFullAd so the show, click and close events
            // reach the router.
            mGMFullVideoAd.setFullVideoAdListener(mGMFullVideoAdListener);
            mGMFullVideoAd.showFullAd(activity);
        }else if (mInterstitialType == 2){
            if (mGMInterstitialAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    tpError.setErrorMessage("showFailed: GMInterstitialAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
                return;
            }
            Log.i(TAG, "showAd: 插屏广告");
            mGMInterstitialAd.setAdInterstitialListener(mGMInterstitialAdListener);
            mGMInterstitialAd.showAd(activity);
        }else {
            if (mGMInterstitialFullAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    tpError.setErrorMessage("showFailed: InterstitialFullAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
                return;
            }

            mGMInterstitialFullAd.setAdInterstitialFullListener(mGMInterstitialFullAdListener);
            mGMInterstitialFullAd.showAd(activity);
        }
    }

    @Override
    public boolean isReady() {
        // Ready requires the ad object for the current type, the SDK's own isReady and a load that
        // has not timed out; a type outside 1 to 3 is never ready.
        if (mInterstitialType == 1){
            return mGMFullVideoAd != null && mGMFullVideoAd.isReady() && !isAdsTimeOut();
        }else if (mInterstitialType == 2){
            return mGMInterstitialAd != null && mGMInterstitialAd.isReady() && !isAdsTimeOut();
        }else if (mInterstitialType == 3){
            return mGMInterstitialFullAd != null && mGMInterstitialFullAd.isReady() && !isAdsTimeOut();
        }else {
            return false;
        }
    }

    @Override
    public void clean() {
        Log.i(TAG, "clean: ");
        // Listeners are cleared before destroy so no further SDK events reach the router after
        // cleanup.
        if (mGMInterstitialAd != null) {
            mGMInterstitialAd.setAdInterstitialListener(null);
            mGMInterstitialAd.destroy();
            mGMInterstitialAd = null;
        }
        if (mGMFullVideoAd != null) {
            mGMFullVideoAd.setFullVideoAdListener(null);
            mGMFullVideoAd.destroy();
            mGMFullVideoAd = null;
        }
        if (mGMInterstitialFullAd != null) {
            mGMInterstitialFullAd.setAdInterstitialFullListener(null);
            mGMInterstitialFullAd.destroy();
            mGMInterstitialFullAd = null;
        }
        // Unregistering stops a config that arrives later from starting a request on a cleaned
        // adapter.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        // The router is null if loadCustomAd returned before registering with it.
        if (mCallbackRouter != null && placementId != null) {
            mCallbackRouter.removeListeners(placementId);
        }
    }

    @Override
    public String getNetworkName() {
        // The network name is looked up through RequestUtils by a fixed key rather than held as a
        // literal.
        return RequestUtils.getInstance().getCustomAs("49");
    }

    @Override
    public String getNetworkVersion() {
        // Reports the version the mediation SDK gives for itself.
        return GMMediationAdSdk.getSdkVersion();
    }


    /**
     * Forwards type 3 show events to the router's show listener; a successful show reports both
     * onAdShown and onAdVideoStart.
     */
    private final GMInterstitialFullAdListener mGMInterstitialFullAdListener = new GMInterstitialFullAdListener() {
        @Override
        public void onInterstitialFullShow() {
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    Log.i(TAG, "onInterstitialFullShow: ");
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }

            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoStart();
                }
            }
        }

        @Override
        public void onInterstitialFullShowFail(AdError error) {
            Log.i(TAG, "onInterstitialFullShowFail: code :" + error.code + ", message :" + error.message);
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorCode(error.code + "");
                    tpError.setErrorMessage(error.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
            }
        }

        @Override
        public void onInterstitialFullClick() {
            Log.i(TAG, "onInterstitialFullClick: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onInterstitialFullClosed() {
            Log.i(TAG, "onInterstitialFullClosed: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoEnd();
                }
            }
        }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorMessage("onVideoError");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
            }
        }

        // The remaining callbacks of this listener are not forwarded to the router.
        @Override
        public void onAdLeftApplication() { }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
        }

        @Override
        public void onSkippedVideo() {
        }
    };

     /**
      * Forwards type 2 show events; unlike the two video formats it reports onAdShown without
      * onAdVideoStart and has no video end event.
      */
     private final GMInterstitialAdListener mGMInterstitialAdListener = new GMInterstitialAdListener() {
        @Override
        public void onInterstitialShow() {//插屏展示回调
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    Log.i(TAG, "onInterstitialShow: ");
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }
        }

        @Override
        public void onInterstitialShowFail(AdError error) {
            Log.i(TAG, "onInterstitialShowFail: code :" + error.code + ", message :" + error.message);
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorCode(error.code+"");
                    tpError.setErrorMessage(error.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
            }
        }

        @Override
        public void onInterstitialAdClick() {
            Log.i(TAG, "onInterstitialAdClick: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onInterstitialClosed() {
            Log.i(TAG, "onInterstitialClosed: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }
        }

        @Override
        public void onAdLeftApplication() { }

        @Override
        public void onAdOpened() {}
    };

     /**
      * Forwards type 1 show events; the show callback reports onAdShown and then onAdVideoStart,
      * in that order.
      */
     private final GMFullVideoAdListener mGMFullVideoAdListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            Log.i(TAG, "onFullVideoAdShow: " + placementId);
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }

            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdVideoStart();
            }
        }

        @Override
        public void onFullVideoAdShowFail(AdError error) {
            Log.i(TAG, "onFullVideoAdShowFail: code :" + error.code + ", message :" + error.message);
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorCode(error.code+"");
                    tpError.setErrorMessage(error.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }
            }
        }

        @Override
        public void onFullVideoAdClick() {
            Log.i(TAG, "onFullVideoAdClick: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onFullVideoAdClosed() {
            Log.i(TAG, "onFullVideoAdClosed: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoEnd();
                }
            }
        }

        // Skipping the video is not forwarded, so a skipped video reports no onAdVideoEnd from
        // here.
        @Override
        public void onSkippedVideo() { }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");
            if (mCallbackRouter != null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
                }
            }
        }

        // Reward events are ignored for this interstitial format.
        @Override
        public void onRewardVerify(RewardItem rewardItem) { }
    };

}
