/*
 * Loads and shows a reward video ad for one placement through GMRewardAd and passes its events to
 * the TPRewardAdapter listeners. loadCustomAd reads the extras, registers the load listener with
 * InterstitialCallbackRouter under placementId, and initializes the SDK through GMInitManager.
 * After that, requestRewardVideo runs either at once or when the SDK config arrives, and a cached
 * video is reported as loaded. showAd registers the show listener with the same router, attaches
 * one listener for the first play and one for the play-again round, and shows the ad; each round's
 * reward is decided when it closes.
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
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

public class GMInterstitialVideo extends TPRewardAdapter {

    private String placementId;
    private String userId;
    private String customData;

    public static final String TAG = "GMRewardVideo";
    private GMRewardAd mGMRewardAd;
    private InterstitialCallbackRouter mCallbackRouter;
    private int mPopConfirm = 0;
    /**
     * The first play and the play-again round keep separate flags so the two are rewarded
     * independently; both always flags start from always_reward, and a skip clears only that
     * round's flag.
     */
    private boolean alwaysRewardUser;
    private boolean alwaysRewardUserAgain;
    private int direction = 1;
    private boolean canAgain;
    private int onRewardedAdShow = 0;
    private int onRewardedAdAgainShow = 0;

    /**
     * Set by onRewardVerify of the matching round and read when that round closes.
     */
    private boolean hasGrantedReward = false;
    private boolean hasGrantedRewardAgain = false;


    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a load listener there is nowhere to report a result, so the call does nothing.
        if (mLoadAdapterListener == null) {
            return;
        }

        if (serverExtras != null && serverExtras.size() > 0) {
            placementId = serverExtras.get("placementId");
            // A missing or non-numeric "popconfirm" fails the load. The value is later turned into
            // the slot download type by GMInitManager.popConfim.
            try {
                mPopConfirm = Integer.parseInt(serverExtras.get("popconfirm"));
            } catch (NumberFormatException e) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
                return;
            }
            String directionStr = serverExtras.get("direction");
            // Only a non-zero number replaces the default 1, so an empty value or "0" keeps 1. The
            // slot orientation is 1 when direction is 1 and 2 for any other value, so "2" and "3"
            // both give orientation 2.
            if (!TextUtils.isEmpty(directionStr) && Integer.parseInt(directionStr) != 0) {
                direction = Integer.parseInt(directionStr);
                Log.i(TAG, "direction: " + direction);
            }

            // A value of "1" makes both rounds reward on close even without verification, and any
            // other number sets both false. An empty or absent value leaves the flags unchanged.
            if (!TextUtils.isEmpty(serverExtras.get("always_reward"))) {
                alwaysRewardUser = Integer.parseInt(serverExtras.get("always_reward")) == 1;
                alwaysRewardUserAgain = alwaysRewardUser;
            }

            if (localExtras != null && localExtras.size() > 0) {

                // A key that is present but holds null or an empty string stores an empty string.
                // An absent key leaves the field as it was.
                if (localExtras.containsKey("user_id")) {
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

                // The key's presence alone sets canAgain; its value is not read.
                if (localExtras.containsKey("reward_again")) {
                    canAgain = true;
                }
            }

            // From here on mLoadAdapterListener is whatever the router returns for placementId,
            // and every load result below goes to that listener.
            mCallbackRouter = InterstitialCallbackRouter.getInstance();
            mCallbackRouter.addListener(placementId, mLoadAdapterListener);
            mLoadAdapterListener = mCallbackRouter.getListener(placementId);

            // Loading goes on only after init succeeds; an init failure is passed on with the
            // network's code and message.
            GMInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    loadConfig();
                }

                @Override
                public void onFailed(String code, String msg){
                    if (mLoadAdapterListener != null) {
                        TPError tpError = new TPError("Third-party network SDK failed to init");
                        tpError.setErrorCode(code);
                        tpError.setErrorMessage(msg);
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                }
            });
        } else {
            // Null or empty server extras leave no placement to load, so the load fails at once.
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
        }
    }

    /**
     * Requests the ad directly when the SDK config is already present. Otherwise it registers
     * mSettingConfigCallback, which requests the ad once the config loads; clean unregisters that
     * callback.
     */
    private void loadConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.i(TAG, "当前config配置存在,直接请求广告 ");
            requestRewardVideo();
        } else {
            Log.i(TAG, "当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * config配置回调，在这里加载广告
     */
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.i(TAG, "config配置Load成功，请求广告 ");
            requestRewardVideo();
        }
    };


    /**
     * GMRewardAd is built with the current activity from GlobalTradPlus, so with no activity the
     * load fails at once and no ad object is created.
     */
    private void requestRewardVideo() {

        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            Log.i(TAG, "GMRewardAd need activity，but activity == null.");
            return;
        }

        // Custom data is added only when non-empty; otherwise the slot gets an empty map.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(customData)) {
            map.put("pangle", customData);
            Log.i(TAG, "customData: " + customData);
        }


        mGMRewardAd = null;
        // Each request makes a fresh ad object, which showAd, isReady and clean then use.
        mGMRewardAd = new GMRewardAd(activity, placementId);


        // The user id falls back to an empty string. The download type comes from popConfim, so
        // mPopConfirm 2 gives 0 and mPopConfirm 1 gives 1.
        GMAdSlotRewardVideo adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setCustomData(map)
                .setDownloadType(GMInitManager.popConfim(mPopConfirm))
                .setUserID(TextUtils.isEmpty(userId) ? "" : userId)
                .setOrientation(direction != 1 ? 2 : 1)
                .build();


        // Loaded is reported only once the video is cached, after the load time is recorded and
        // the ad is stored as the network object; onRewardVideoAdLoad only logs.
        mGMRewardAd.loadAd(adSlotRewardVideo, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoCached() {
                Log.i(TAG, "onRewardVideoCached: 缓存成功");
                setFirstLoadedTime();
                if (mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMRewardAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                Log.i(TAG, "onRewardVideoLoadFail: code :" + adError.code + ", message :" + adError.message);

                TPError tpError = new TPError("Third-party network failed to provide an ad.");
                tpError.setErrorCode(adError.code + "");
                tpError.setErrorMessage(adError.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                Log.i(TAG, "onRewardVideoAdLoad: ");
            }
        });

    }

    /**
     * Listener for the first play; each event is forwarded only when the router holds a show
     * listener for placementId.
     */
    private final GMRewardedAdListener mGMRewardedAdListener = new GMRewardedAdListener() {
        @Override
        public void onRewardedAdShow() {
            Log.i(TAG, "onRewardedAdShow: ");
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdShown();
                mCallbackRouter.getShowListener(placementId).onAdVideoStart();
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            Log.i(TAG, "onRewardedAdShowFail: code :" + adError.code + ", message :" + adError.message);
            if (mCallbackRouter.getShowListener(placementId) != null) {
                TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                tpError.setErrorCode(adError.code + "");
                tpError.setErrorMessage(adError.message);
                mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
            }
        }

        @Override
        public void onRewardClick() {
            Log.i(TAG, "onRewardClick: ");
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
            }
        }

        // The reward is granted at close: onReward fires if verification passed or
        // alwaysRewardUser is still true, and onAdClosed follows either way. For example, with
        // always_reward 1 a skip clears alwaysRewardUser, so a skipped video whose verification
        // failed gets no reward but still reports the close.
        @Override
        public void onRewardedAdClosed() {
            Log.i(TAG, "onRewardedAdClosed: ");
            if (mCallbackRouter.getShowListener(placementId) != null) {
                if (hasGrantedReward || alwaysRewardUser) {
                    mCallbackRouter.getShowListener(placementId).onReward();
                }
                mCallbackRouter.getShowListener(placementId).onAdClosed();
            }

        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdVideoEnd();
            }

        }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            boolean rewardVerified = rewardItem.rewardVerify();
            Log.i(TAG, "onRewardVerify 是否有效 :" + rewardVerified);
            hasGrantedReward = rewardVerified;
        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");
            // With the flag cleared, the close decides the reward from verification alone.
            alwaysRewardUser = false;
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onRewardSkip();
            }
        }
    };


    @Override
    public void showAd() {

        // Without a show listener there is nowhere to report, so nothing is shown.
        if (mShowListener == null) {
            return;
        }
        // Registered before the checks below so that their errors also reach the listener through
        // the router.
        mCallbackRouter.addShowListener(placementId, mShowListener);
        Activity activity =GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if (mCallbackRouter.getShowListener(placementId) != null) {
                mCallbackRouter.getShowListener(placementId).onAdVideoError(new TPError("Context is not Acvitiy context"));
            }
            return;
        }
        TPError tpError = new TPError("Unspecified error.");
        if (mGMRewardAd == null) {
            if (mCallbackRouter.getShowListener(placementId) != null) {
                tpError.setErrorMessage("showFailed: GMRewardAd == null");
                mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
            }
            return;
        }
        // Both listeners are attached before showRewardAd so that events from the show reach them.
        mGMRewardAd.setRewardAdListener(mGMRewardedAdListener);


        // Mirrors the first-play listener for the play-again round, using the again flags and the
        // onAdAgain and onPlayAgainReward events. Show failure, video error and skip report the
        // same events as in the first play.
        mGMRewardAd.setRewardPlayAgainListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                Log.i(TAG, "onRewardedAdShow: ");
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                    mCallbackRouter.getShowListener(placementId).onAdAgainVideoStart();
                }
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                Log.i(TAG, "onRewardedAdShowFail: code :" + adError.code + ", message :" + adError.message);
                if (mCallbackRouter != null && mCallbackRouter.getShowListener(placementId) != null) {
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorCode(adError.code + "");
                    tpError.setErrorMessage(adError.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(tpError);
                }

            }

            @Override
            public void onRewardClick() {
                Log.i(TAG, "onRewardClick: ");
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdAgainVideoClicked();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                Log.i(TAG, "onRewardedAdClosed: ");
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    if (hasGrantedRewardAgain || alwaysRewardUserAgain) {
                        mCallbackRouter.getShowListener(placementId).onPlayAgainReward();
                    }
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }

            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete: ");
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdAgainVideoEnd();
                }
            }

            @Override
            public void onVideoError() {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
                }
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                boolean rewardVerified = rewardItem.rewardVerify();
                Log.i(TAG, "onRewardVerify 是否有效 :" + rewardVerified);
                hasGrantedRewardAgain = rewardVerified;
            }

            @Override
            public void onSkippedVideo() {
                Log.i(TAG, "onSkippedVideo: ");
                alwaysRewardUserAgain = false;
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onRewardSkip();
                }
            }
        });


        mGMRewardAd.showRewardAd(activity);


    }

    @Override
    public boolean isReady() {
        // Ready means an ad object exists, the SDK reports it ready, and isAdsTimeOut returns
        // false.
        if (mGMRewardAd != null && mGMRewardAd.isReady() && !isAdsTimeOut()) {
            return true;
        }
        return false;
    }

    @Override
    public void clean() {
        Log.i(TAG, "clean: ");
        // Both listeners are cleared before destroy so that no listener of this adapter stays
        // attached to the destroyed ad.
        if (mGMRewardAd != null) {
            mGMRewardAd.setRewardAdListener(null);
            mGMRewardAd.setRewardPlayAgainListener(null);
            mGMRewardAd.destroy();
            mGMRewardAd = null;
        }
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        // placementId is null when loadCustomAd never got server extras, and the router is null if
        // loading never reached its registration; either way there is nothing to remove.
        if (mCallbackRouter != null && placementId != null) {
            mCallbackRouter.removeListeners(placementId);
        }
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
