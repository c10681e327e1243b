/*
 * Initializes the mediation SDK once per app id and builds its configuration from server and local
 * extras. initSDK copies the extras into fields of the shared singleton and asks TPInitMediation
 * whether this app id is already done or in progress. Otherwise it calls
 * GMMediationAdSdk.initialize with the config from buildV2Config and reports success through
 * sendResult one second later. One popconfirm value drives the download settings:
 * getDownloadConfirm turns it into network types for the SDK option, and popConfim turns it into a
 * download type for ad slots.
 */
package com.lanvanex.ads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPDownloadConfirm;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.util.TestDeviceUtil;

import java.util.Map;

public class GMInitManager extends TPInitMediation {

    private static GMInitManager sInstance;
    private static final String TAG = "Gromore";


    /**
     * Creates the one shared manager on first use; synchronized so concurrent first calls from
     * several adapters get the same instance.
     */
    public synchronized static GMInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new GMInitManager();
        }
        return sInstance;
    }

    /**
     * The manager is shared, so a value set by one initSDK call stays for later calls whose extras
     * omit that key; the defaults below apply only until first overwritten.
     */
    private String appId;
    private String appName;
    private String mPublisherDid;
    private int mPopConfirm = 0;
    private int mTitleBarTheme = 1;
    private boolean mIsPaid = false;
    private boolean mAllowShowNotify = true;
    private boolean mAllowShowPageWhenScreenLock = false;

    private static boolean isConfirmDownload = true;


    @Override
    public void initSDK(final Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, final InitCallback callback) {
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get("appId");
            appName = serverExtras.get("app_name");
            mPopConfirm = Integer.parseInt(serverExtras.get("popconfirm"));

            Log.i(TAG, "appId: " + appId);
            Log.i(TAG, "appName: " + appName);
            Log.i(TAG, "mPopConfirm: " + mPopConfirm);
        }

        // Each local key is applied only when present, and its value must have the type of the
        // cast or the cast throws.
        if (localExtras != null && localExtras.size() > 0) {
            if (localExtras.containsKey("title_bar_theme")) {
                mTitleBarTheme = (int) localExtras.get("title_bar_theme");
            }

            if (localExtras.containsKey("publisher_did")) {
                mPublisherDid = (String) localExtras.get("publisher_did");
                Log.i(TAG, "PublisherDid: " + mPublisherDid);
            }

            if (localExtras.containsKey("is_paid")) {
                mIsPaid = (boolean) localExtras.get("is_paid");
                Log.i(TAG, "IsPaid: " + mIsPaid);
            }

            if (localExtras.containsKey("allow_shownotify")) {
                mAllowShowNotify = (boolean) localExtras.get("allow_shownotify");
                Log.i(TAG, "AllowShowNotify: " + mAllowShowNotify);
            }

            if (localExtras.containsKey("allow_page_when_screenlock")) {
                mAllowShowPageWhenScreenLock = (boolean) localExtras.get("allow_page_when_screenlock");
                Log.i(TAG, "AllowShowPageWhenScreenLock: " + mAllowShowPageWhenScreenLock);
            }

        }


        // appId is still null here if serverExtras was empty or lacked "appId", and that null key
        // is passed to both calls.
        if (isInited(appId)) {
            callback.onSuccess();
            return;
        }

        if (hasInit(appId, callback)) {
            return;
        }

        GMAdConfig config = buildV2Config();
        GMMediationAdSdk.initialize(context, config);
        // Success is reported after a fixed 1000 ms delay, not from an SDK callback. The
        // no-argument Handler posts to the calling thread's Looper, so initSDK must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendResult(appId, true);
            }
        }, 1000);


    }


    /**
     * Test-device mode turns on both debug output and ADN test mode. A null or empty publisher DID
     * becomes an empty string. The privacy config is the one given to setGmPrivacyConfig if any,
     * otherwise a UserDataCustomController built from the current privacy consent flag.
     */
    public GMAdConfig buildV2Config() {
        boolean isTestDevice = TestDeviceUtil.getInstance().isNeedTestDevice();
        boolean privacyUserAgree = GlobalTradPlus.getInstance().isPrivacyUserAgree();
        Log.i(TAG, "mGMPrivacyConfig == null ? " + (mGMPrivacyConfig == null) + "，privacyUserAgree :" + privacyUserAgree);

        GMPangleOption pangleOption = new GMPangleOption.Builder()
                .setIsPaid(mIsPaid)
                .setTitleBarTheme(mTitleBarTheme)
                .setAllowShowNotify(mAllowShowNotify) //是否允许sdk展示通知栏提示
                .setAllowShowPageWhenScreenLock(mAllowShowPageWhenScreenLock) //是否在锁屏场景支持展示广告落地页
                .setDirectDownloadNetworkType(getDownloadConfirm(mPopConfirm))
                .setIsUseTextureView(true) //使用TextureView播放视频广告
                .setNeedClearTaskReset()
                .build();

        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(isTestDevice)
                .setPublisherDid(TextUtils.isEmpty(mPublisherDid) ? "" : mPublisherDid)
                .setOpenAdnTest(isTestDevice)
                .setConfigUserInfoForSegment(new GMConfigUserInfoForSegment())
                .setPangleOption(pangleOption)
                .setPrivacyConfig(mGMPrivacyConfig == null ? new UserDataCustomController(privacyUserAgree) : getGMPrivacyConfig())
                .build();
    }

    /**
     * A popconfirm of 2 gives {1, 2, 3, 4, 5}. A popconfirm of 0 gives {2} when isConfirmDownload
     * and the TPDownloadConfirm check are both true, and the five-value list otherwise. Any other
     * value gives {2}, so 1 yields {2}.
     */
    private int[] getDownloadConfirm(int popConfirm) {
        if (popConfirm == 0) {
            if (isConfirmDownload && TPDownloadConfirm.getInstance().isToutiaoConfirmDownload()) {
                return new int[]{2};
            }
            return new int[]{1, 2, 3, 4, 5};

        } else if (popConfirm == 2) {
            return new int[]{1, 2, 3, 4, 5};
        } else {
            return new int[]{2};
        }
    }

    /**
     * Slot-level counterpart of getDownloadConfirm with the same branches: where that method
     * returns {2} this returns 1, and where it returns the five-value list this returns 0. For
     * example 2 yields 0 and 5 yields 1.
     */
    public static int popConfim(int popConfirm) {
        if (popConfirm == 0) {
            if (isConfirmDownload && TPDownloadConfirm.getInstance().isToutiaoConfirmDownload()) {
                return 1;
            }
            return 0;
        } else if (popConfirm == 2) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public void suportGDPR(Context context, Map<String, Object> map) {

    }

    @Override
    public String getNetworkVersionCode() {
        return GMMediationAdSdk.getSdkVersion();
    }


    /**
     * Read only when buildV2Config runs, so it must be set before the SDK is initialized to have
     * any effect.
     */
    public GMPrivacyConfig mGMPrivacyConfig;

    public GMPrivacyConfig getGMPrivacyConfig() {
        return mGMPrivacyConfig;
    }

    public void setGmPrivacyConfig(GMPrivacyConfig privacyConfig) {
        this.mGMPrivacyConfig = privacyConfig;
    }

    @Override
    public String getNetworkVersionName() {
        return TAG;
    }
}
