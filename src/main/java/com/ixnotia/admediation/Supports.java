/*
 * Works out, for mediation ad objects from the GM SDK and for TradPlus ad info, the ad type, the
 * source network, the eCPM and a cache grade, and reports ad events through
 * DGAdSetting.sendEventToUM. It also starts one of two mediation SDKs, picked by a persisted A/B
 * split. setConfirmPlatform draws the split once and stores it in shared preferences.
 * confirmPlatform copies that stored choice into the static isShowTT flag once per process, and
 * doInit reads the flag to start either GMMediationAdSdk or TradPlusSdk. confirmPlatform therefore
 * has to run before init; otherwise the default of true picks the GM path.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.lanvanex.ads.adapter.GMInitManager;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.privacy.KSUserDataObtainController;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.kwad_ads.KuaishouInitManager;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Supports {

    /**
     * Set after the first doInit, so any later init call does nothing, whichever SDK was started.
     */
    private static boolean sInit;

    /**
     * Its getAndSet in confirmPlatform lets only the first call in a process load the stored
     * choice into isShowTT.
     */
    public static AtomicBoolean isInitPlatform = new AtomicBoolean(false);

    private static final String KEY_IS_SHOW_TT_AD = "is_show_tt_ad";

    private static final String KEY_IS_CONFIRM_PLATFORM = "is_confirm_platform";

    /**
     * True selects the GM SDK path and false the TradPlus path; until confirmPlatform or
     * setIsShowTT runs it stays true.
     */
    public static boolean isShowTT = true;

    /**
     * Decides by runtime class alone; null or any other GMBaseAd subtype gives Unknown.
     */
    public static DGAdType getAdType(GMBaseAd gmBaseAd) {
        if (gmBaseAd instanceof GMInterstitialFullAd) {
            return DGAdType.Interstitial;
        }
        if (gmBaseAd instanceof GMRewardAd) {
            return DGAdType.RewardedVideo;
        }
        if (gmBaseAd instanceof GMBannerAd) {
            return DGAdType.Banner;
        }
        return DGAdType.Unknown;
    }

    /**
     * The network name comes from getShowEcpm(). If there is no show-eCPM object, adPlatform stays
     * "", matches none of the codes and falls through to Toutiao, the same as a null name.
     */
    public static DGAdPlatform getAdPlatform(GMBaseAd gmBaseAd) {
        String adPlatform = "";
        if (gmBaseAd instanceof GMInterstitialFullAd) {
            if (((GMInterstitialFullAd) gmBaseAd).getShowEcpm() != null) {
                adPlatform = ((GMInterstitialFullAd) gmBaseAd).getShowEcpm().getAdNetworkPlatformName();
            }
        } else if (gmBaseAd instanceof GMRewardAd) {
            if (((GMRewardAd) gmBaseAd).getShowEcpm() != null) {
                adPlatform = ((GMRewardAd) gmBaseAd).getShowEcpm().getAdNetworkPlatformName();
            }
        } else if (gmBaseAd instanceof GMBannerAd) {
            if (((GMBannerAd) gmBaseAd).getShowEcpm() != null) {
                adPlatform = ((GMBannerAd) gmBaseAd).getShowEcpm().getAdNetworkPlatformName();
            }
        }

        if (adPlatform == null) {
            return DGAdPlatform.Toutiao;
        }
        //广点通
        if (adPlatform.equals("748") || adPlatform.equals("gdt") || adPlatform.equals("1111")) {
            return DGAdPlatform.gdt;
        }
        //快手
        if (adPlatform.equals("ks") || adPlatform.equals("1101")) {
            return DGAdPlatform.Kuaishou;
        }
        if (adPlatform.equals("baidu")) {
            return DGAdPlatform.baidu;
        }
        if (adPlatform.equals("sigmob") || adPlatform.equals("1233")) {
            return DGAdPlatform.sigmob;
        }
        return DGAdPlatform.Toutiao;
    }

    /**
     * Parses the pre-eCPM string of the ad being shown. A missing show-eCPM object or a null
     * string gives 0, and an unparseable string is caught and also gives 0; for example "1250.5"
     * returns 1250.5.
     */
    public static double getEcpm(GMBaseAd gmBaseAd) {
        try {
            String ecpm = null;
            if (gmBaseAd instanceof GMInterstitialFullAd) {
                if (((GMInterstitialFullAd) gmBaseAd).getShowEcpm() != null) {
                    ecpm = ((GMInterstitialFullAd) gmBaseAd).getShowEcpm().getPreEcpm();
                }
            } else if (gmBaseAd instanceof GMRewardAd) {
                if (((GMRewardAd) gmBaseAd).getShowEcpm() != null) {
                    ecpm = ((GMRewardAd) gmBaseAd).getShowEcpm().getPreEcpm();
                }
            } else if (gmBaseAd instanceof GMBannerAd) {
                if (((GMBannerAd) gmBaseAd).getShowEcpm() != null) {
                    ecpm = ((GMBannerAd) gmBaseAd).getShowEcpm().getPreEcpm();
                }
            }

            return Double.parseDouble(ecpm == null ? "0" : ecpm);

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Grades only interstitial and rewarded ads when priceGradeOpen is set; everything else is
     * High. The eCPM is divided by 100 before it is compared with the "Rewarded" or "Interstitial"
     * thresholds. For example, 1500 becomes 15, which with ecpm_h 20 and ecpm_m 10 gives Middle. A
     * missing threshold reads as NaN from optDouble, every comparison with it is false, and so the
     * result falls to Low.
     */
    public static DGAdCacheGroupGrade getGrade(GMBaseAd baseAd, boolean priceGradeOpen, String moduleId) {
        if (priceGradeOpen && (baseAd instanceof GMInterstitialFullAd || baseAd instanceof GMRewardAd)) {
            double ecpm = getEcpm(baseAd);
            JSONObject priceGradeConfig = DGAdConfig.getInstance().getPriceGradeConfig();
            boolean isRewardedAd = baseAd instanceof GMRewardAd;
            if (priceGradeConfig != null) {
                JSONObject config = priceGradeConfig.optJSONObject(isRewardedAd ? "Rewarded" : "Interstitial");
                if (config != null) {
                    double ecpmHigh = config.optDouble("ecpm_h");
                    double ecpmMiddle = config.optDouble("ecpm_m");
                    if (ecpm / 100 >= ecpmHigh) {
                        return DGAdCacheGroupGrade.High;
                    } else {
                        if (ecpm / 100 >= ecpmMiddle) {
                            return DGAdCacheGroupGrade.Middle;
                        }
                    }
                }
            } else {
                // A missing price-grade config is reported, and the ad then grades Low.
                sendMessageToUM("get_ecpm_grade_failed");
            }
            // A zero eCPM is reported whether or not the config existed, just before the Low
            // result is returned.
            if (ecpm == 0) {
                sendMessageToUM(baseAd, moduleId, true, false, "get_ecpm_failed");
            }
            return DGAdCacheGroupGrade.Low;
        }
        return DGAdCacheGroupGrade.High;
    }

    /**
     * Returns null for types other than the three handled here, and sendMessageToUM puts that null
     * into the event map as it is.
     */
    public static String getSdkPlacementId(GMBaseAd gmBaseAd) {
        if (gmBaseAd instanceof GMInterstitialFullAd) {
            return ((GMInterstitialFullAd) gmBaseAd).getAdNetworkRitId();
        }
        if (gmBaseAd instanceof GMRewardAd) {
            return ((GMRewardAd) gmBaseAd).getAdNetworkRitId();
        }
        if (gmBaseAd instanceof GMBannerAd) {
            return ((GMBannerAd) gmBaseAd).getAdNetworkRitId();
        }

        return null;
    }


    /**
     * Only delegates; the once-only guard and the SDK choice live in doInit.
     */
    public static void init(Context context, String ttAppId, String tradPlusAppId) {
        doInit(context, ttAppId, tradPlusAppId);
    }

    private static void doInit(final Context context, String ttAppId, String tradPlusAppId) {
        if (!sInit) {
            // The stored app-list collection flag, false by default, goes to whichever SDK is
            // started.
            boolean isAppList = DGAdUtils.getSharedPreferences().getBoolean("tp_sdk_collect_info_on", false);
            if (isShowTT) {
                // The GM path passes the flag through the privacy config built by buildV2Config.
                GMMediationAdSdk.initialize(context, Supports.buildV2Config(context, ttAppId, isAppList));
            } else {
                // The TradPlus path starts the SDK first and then applies the flag to its network
                // adapters through setCustomController.
                TradPlusSdk.setAuthUID(context, true);
                TradPlusSdk.initSdk(context, tradPlusAppId);
                setCustomController(isAppList);
            }

            // Set whichever branch ran, so switching isShowTT later in the process does not start
            // the other SDK.
            sInit = true;
        }
    }


    /*设置是否可收集应用安装列表信息*/
    public static void setCustomController(boolean isAppList) {
        // Applies the same flag to three places: the GDT global setting, a Kuaishou user-data
        // controller and the GM privacy config held by GMInitManager.
        GlobalSetting.setEnableCollectAppInstallStatus(isAppList);

        KuaishouInitManager.getInstance().setKsCustomController(new KSUserDataObtainController(isAppList));

        GMInitManager.getInstance().setGmPrivacyConfig(new GMPrivacyConfig() {
            @Override
            public boolean appList() {
                return isAppList;
            }
        });
    }



    /**
     * 构建V2版本初始化Sdk参数
     *
     * @param context Context application上下文
     * @return GMAdConfig 配置参数
     */
    public static GMAdConfig buildV2Config(Context context,String ttAppId,boolean isAppList) {
        // The app name comes from R.string.app_name and the publisher DID from getAndroidId, which
        // may be null. The privacy config allows phone-state use, declares an adult audience and
        // reports the app list according to isAppList.
        return new GMAdConfig.Builder()
                .setAppId(ttAppId)
                .setAppName(context.getString(R.string.app_name))
                .setDebug(false)
                .setPublisherDid(getAndroidId(context))
                .setOpenAdnTest(false)//是否开启测试广告
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) // pangle是否是季风渠道的流量， true 是，false 否
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(false)
                        .setIsUseTextureView(true)
                        .setNeedClearTaskReset()
                        .setKeywords("").build())
                .setPrivacyConfig(new GMPrivacyConfig() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        //设置是否允许SDK主动使用手机硬件参数，如：imei
                        return true;
                    }

                    @Override
                    public GMAdConstant.ADULT_STATE getAgeGroup() {
                        return GMAdConstant.ADULT_STATE.AGE_ADULT;
                    }

                    @Override
                    public boolean appList() {
                        //true:随系统上报已安装的app应用列表，false:系统默认不上报。
                        return isAppList;
                    }
                }).build();
    }

    /**
     * Returns null when the lookup throws; the exception is only printed.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    public static void setIsShowTT(boolean isShow) {
        isShowTT = isShow;
    }

    public static boolean isShowTT() {
        return isShowTT;
    }

    /**
     * True once setConfirmPlatform has stored a choice; in debug builds the preference is read
     * twice, once for the log and once for the result.
     */
    public static boolean isConfirmPlatform() {
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
        if (DGAdSetting.isDebug()) {
            Log.e("TradPlusAbTest", "是否随机选择过聚合:" + (sharedPreferences.getBoolean(KEY_IS_CONFIRM_PLATFORM, false) ? "是" : "否"));
        }

        return sharedPreferences.getBoolean(KEY_IS_CONFIRM_PLATFORM, false);
    }

    public static void confirmPlatform() {

        // Only the first call gets false from getAndSet, so the stored choice is read once and
        // later calls do nothing.
        if (!isInitPlatform.getAndSet(true)) {
            // With no stored choice the default true keeps the GM path.
            Supports.setIsShowTT(DGAdUtils.getSharedPreferences().getBoolean(KEY_IS_SHOW_TT_AD, true));

            // Records which arm this user is in as A/B info, either "toutiao" or "tradplus".
            DGAdSetting.setUserAbTestInfo("ad_medium", isShowTT ? "toutiao" : "tradplus");

            if (DGAdSetting.isDebug()) {
                Log.e("TradPlusAbTest", "开始请求广告:" + (isShowTT ? "toutiao" : "tradplus"));
            }
        }
    }

    /**
     * touTiaoSDKRate is a percentage chance of choosing the GM path. nextInt(100) gives 0–99, and
     * GM is chosen when the rate is strictly greater. With rate 30, draws 0–29 choose GM, about
     * 30%; a rate of 100 always does and 0 never does. The choice is only stored here; isShowTT
     * changes only when confirmPlatform reads it.
     */
    public static void setConfirmPlatform(boolean successS3, float touTiaoSDKRate) {
        SharedPreferences.Editor edit = DGAdUtils.getSharedPreferences().edit();
        edit.putBoolean(KEY_IS_CONFIRM_PLATFORM, true);

        //如果s3配置失败,统一展示头条聚合
        if (!successS3) {
            // A failed remote config forces a rate of 100, which makes every draw pick the GM
            // path.
            touTiaoSDKRate = 100;
        }

        int randomRate = new Random().nextInt(100);


        if (DGAdSetting.isDebug()) {
            Log.e("TradPlusAbTest", "获取s3配置结果:" + (successS3 ? "成功" : "失败"));
            Log.e("TradPlusAbTest", "显示头条聚合的概率:" + touTiaoSDKRate);
            Log.e("TradPlusAbTest", "生成的随机数:" + randomRate);
            Log.e("TradPlusAbTest", "是否显示头条聚合:" + (touTiaoSDKRate > randomRate));
        }

        // apply writes to disk in the background, but the in-memory preferences show the new
        // values right away for confirmPlatform and isConfirmPlatform.
        edit.putBoolean(KEY_IS_SHOW_TT_AD, touTiaoSDKRate > randomRate);
        edit.apply();

        if (DGAdSetting.isDebug()) {
            String message = "TouTiaoSDKRate = " + touTiaoSDKRate + ", randomRate = " + randomRate;
            Log.e("聚合Abtest  TradPlusAbTest TouTiaoSDKRate", message);
            if (touTiaoSDKRate >= randomRate) {
                Log.e("聚合Abtest  TradPlusAbTest TouTiaoSDKRate", "TouTiaoSDKRate >= randomRate 走的是头条聚合");
                message = message + "所以TouTiaoSDKRate >= randomRate 走的是头条聚合";
            } else {
                Log.e("聚合Abtest  TradPlusAbTest TouTiaoSDKRate", "TouTiaoSDKRate < randomRate 走的是tradplus聚合");
                message = message + "所以TouTiaoSDKRate < randomRate 走的是tradplus聚合";
            }

            DGAdUtils.toast(message);
        }
    }

    /**
     * One shared map that every sendMessageToUM overload clears and refills, so each event carries
     * only its own keys.
     */
    private static HashMap<String, String> map = new HashMap<>();

    /**
     * Fills type, platform, optional unit id, network placement id and the two state flags from
     * the GM ad; ad_unit_id is left out when moduleId is empty.
     */
    public static void sendMessageToUM(GMBaseAd gmBaseAd, String moduleId, boolean isLoading, boolean isVideoClose, String eventId) {
        map.clear();
        map.put("ad_type", "" + Supports.getAdType(gmBaseAd).name());
        map.put("ad_platform", "" + Supports.getAdPlatform(gmBaseAd));

        if (!TextUtils.isEmpty(moduleId)) {
            map.put("ad_unit_id", moduleId);
        }

        map.put("ad_platform_id", Supports.getSdkPlacementId(gmBaseAd));
        map.put("is_loading", "" + isLoading);
        map.put("is_video_close", "" + isVideoClose);

        DGAdSetting.sendEventToUM(eventId, map);
    }

    /**
     * Sends the event with an empty map after clearing what the last event left.
     */
    public static void sendMessageToUM(String eventId) {
        map.clear();
        DGAdSetting.sendEventToUM(eventId, map);
    }


    /**
     * The TradPlus counterpart of the GM grading. ecpmcny is multiplied by 100 to match the GM
     * pre-eCPM scale, then divided by 100 when compared; for example "12.5" becomes 1250 and is
     * compared as 12.5. An empty value leaves the eCPM at 0.
     */
    public static DGAdCacheGroupGrade getGrade(TPAdInfo tpAdInfo, DGAdType adType, boolean priceGradeOpen, String moduleId) {
        // Grades only when priceGradeOpen is set and adType reports rewarded or full-screen;
        // otherwise the result is High.
        if (priceGradeOpen && (adType.isRewardedAd() || adType.isFullScreenAd())) {
            double ecpm = 0;

            if (!TextUtils.isEmpty(tpAdInfo.ecpmcny)) {
                ecpm = Double.parseDouble(tpAdInfo.ecpmcny) * 100;
            }

            JSONObject priceGradeConfig = DGAdConfig.getInstance().getPriceGradeConfig();
            boolean isRewardedAd = adType.isRewardedAd();
            if (priceGradeConfig != null) {
                JSONObject config = priceGradeConfig.optJSONObject(isRewardedAd ? "Rewarded" : "Interstitial");
                if (config != null) {
                    double ecpmHigh = config.optDouble("ecpm_h");
                    double ecpmMiddle = config.optDouble("ecpm_m");
                    if (DGAdSetting.isDebug()) {
                        Log.e("Supports", "当前ecpm:" + ecpm / 100);
                        Log.e("Supports", "ecpmHigh:" + ecpmHigh);
                        Log.e("Supports", "ecpmMiddle:" + ecpmMiddle);
                    }

                    if (ecpm / 100 >= ecpmHigh) {
                        if (DGAdSetting.isDebug()) {
                            Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.High);
                        }

                        return DGAdCacheGroupGrade.High;
                    } else {
                        if (ecpm / 100 >= ecpmMiddle) {
                            if (DGAdSetting.isDebug()) {
                                Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.Middle);
                            }

                            return DGAdCacheGroupGrade.Middle;
                        }
                    }
                }
            } else {
                sendMessageToUM("get_ecpm_grade_failed");
            }
            // As in the GM version, a zero eCPM is reported before the fallback Low result.
            if (ecpm == 0) {
                sendMessageToUM(tpAdInfo, adType, moduleId, true, false, "get_ecpm_failed");
            }

            if (DGAdSetting.isDebug()) {
                Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.Low);
            }
            return DGAdCacheGroupGrade.Low;
        }
        return DGAdCacheGroupGrade.High;
    }

    /**
     * ad_platform here carries tpAdUnitId and is left out when tpAdInfo is null; unlike the GM
     * overload, this one sends no ad_platform_id.
     */
    public static void sendMessageToUM(TPAdInfo tpAdInfo, DGAdType adType, String moduleId, boolean isLoading, boolean isVideoClose, String eventId) {
        map.clear();
        map.put("ad_type", "" + adType.toString());
        if (tpAdInfo != null) {
            map.put("ad_platform", "" + tpAdInfo.tpAdUnitId);
        }
        if (!TextUtils.isEmpty(moduleId)) {
            map.put("ad_unit_id", moduleId);
        }

        map.put("is_loading", "" + isLoading);
        map.put("is_video_close", "" + isVideoClose);

        DGAdSetting.sendEventToUM(eventId, map);
    }


}
