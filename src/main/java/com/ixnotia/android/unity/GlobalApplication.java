/*
 * Sets up the app process: onCreate loads the native library, hands the application context to
 * helper modules and installs callbacks that route ad, login, attribution and A/B test data into
 * TrackingUtils, TA and UserPrefs. It then runs initSdk only when RealNameUtils.isConsent() holds.
 * initSdk starts identifier lookup, remote config and analytics, Adjust through initAdjust, and
 * crash reporting. Once initSdk registers this object with UnitySta, the UnitySta.Listener
 * callbacks report ad impressions, clicks, revenue and in-app purchase steps. The kvs map is
 * shared state: the ad callbacks write the current full-screen ad into it and the crash callback
 * returns it.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.Extension;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.network.Network;
import com.melteno.sdk.RangersUtils;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingAttribution;
import com.melteno.sdk.TrackingUtils;
import com.melteno.sta.cn.DGSta;
import com.melteno.sta.core.Sta;
import com.engin.UnityMessenger;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application implements UnitySta.Listener {
    /**
     * Metadata key read through DGAdUtils.getMetaData; its value, when non-empty, is the Adjust
     * event token that sendStay tracks.
     */
    public static final String k_event_adjust_stay1 = "com.melteno.adjust.event.adjust_stay1";
    /**
     * Metadata keys for the Adjust app token and app-secret parts read in initAdjust; the secret
     * is applied only if the id and all four info values are found, since -1 is the default for a
     * missing one.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    protected static final String Adjust_App_SecretId = "Adjust_App_SecretId";
    protected static final String Adjust_App_SecretInfo1 = "Adjust_App_SecretInfo1";
    protected static final String Adjust_App_SecretInfo2 = "Adjust_App_SecretInfo2";
    protected static final String Adjust_App_SecretInfo3 = "Adjust_App_SecretInfo3";
    protected static final String Adjust_App_SecretInfo4 = "Adjust_App_SecretInfo4";
    /**
     * Metadata keys read in initSdk for the crash-report app id and for the analytics app key and
     * channel.
     */
    private final static String BUGLY_APPKEY = "BUGLY_APPID";
    private final static String UMENG_APPKEY = "UMENG_APPKEY";
    private final static String UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * UserPrefs key of the flag recording that the stay event was already tracked, so sendStay
     * tracks it at most once while the flag stays set.
     */
    private static String send_stay = "SEND_STAY";
    /**
     * Crash-context map, created in initSdk with eight ad keys set to empty. onAdImpression fills
     * it and onAdDidDismiss empties it for full-screen ads, and the crash callbacks return it.
     * Being a LinkedHashMap, its toString lists keys in insertion order.
     */
    private LinkedHashMap<String, String> kvs;

    /**
     * Pending-purchase state shared by the IAP callbacks: onIapStartPurchase sets both fields; the
     * success and failure callbacks report only while the SKU still matches and then clear the
     * SKU, while the transaction id is kept and reused in their events.
     */
    static String  sPurchasingSku;
    static String  sPurchasingTransactionId;

    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("fungame");
        Utils.setContext(this);

        //跨组件多个广告事件监听
        UnitySta.setEventListener(new UnitySta.EventListener() {
            @Override
            public void onEventDidSend(String jsonObject) {
                // Debug logging throughout this class is gated by DDJni.isTestOn.
                if (DDJni.isTestOn("")){
                    Log.e("TrackingUtils","收到adjust转发的事件：" + jsonObject);
                }
                TrackingUtils.getInstance().setEvent(jsonObject, null,true);
            }

            @Override
            public void onEventSendDidFail(String eventName, String errorMessage) {

            }
        });

        DGAdUtils.setContext(this);

        FGHelper.setContext(this);

        MeltenoGameShow.setContext(this);

        DGAdUtils.setContext(this);

        // UnityGame receives the player activity's class name, not an instance.
        UnityGame.setContext(this, UnityPlayerActivity.class.getName());

        // Ad-mediation hooks: exceptions go to CrashReport and events to MobclickAgent, each
        // inside a try so an Exception thrown while reporting is swallowed instead of reaching the
        // ad code; string decryption is delegated to Extension.decrypt.
        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable ex) {
                try {
                    CrashReport.postCatchedException(ex);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSendEventToUM(String eventId, HashMap<String, String> map) {
                try {
                    MobclickAgent.onEvent(DGAdUtils.getContext(), eventId, map);
                } catch (Exception e) {

                }
            }

            @Override
            public String onDecryptString(String source) {
                return Extension.decrypt(source);
            }
        });
        TrackingUtils.setListener(new TrackingUtils.LoginSuccessBusinessListener() {
            @Override
            public void onLoginSuccessBusiness(JSONObject returnData) {
                if (returnData == null) {
                    return;
                }
                // A missing reyun_id yields "" from optString and is skipped. Only a non-empty id
                // that differs from the stored one sends the whole reply to TA._userSetOnce and
                // stores the id, so repeated logins with the same id send nothing.
                String reyun_id = returnData.optString("reyun_id", "");
                String old_reyun_id = UserPrefs.getStringForKey("reyun_id", "");
                if (!TextUtils.isEmpty(reyun_id) && !old_reyun_id.equals(reyun_id)) {
                    TA._userSetOnce(returnData);
                    UserPrefs.setStringForKey("reyun_id", reyun_id);
                }
            }
        });

        TrackingUtils.setAttributionListener(new TrackingUtils.AttributionListener() {
            @Override
            public void onGetAttributionSuccess(TrackingAttribution attribution) {
                TA.trackTrackingAttribution(attribution);
            }
        });

        DGAdSetting.setUserABTestHandler(new DGAdSetting.UserABTestHandler() {
            @Override
            public void onGetAbTextInfo(String key,String testName) {
                // UserPrefs holds the last test name per key. For example, with "A" stored for
                // ad_medium, an incoming "B" saves "B" and sends {"ad_medium":"B"} to TA._userSet,
                // while an incoming "A" or "" does nothing.
                String lastTestName = UserPrefs.getStringForKey(key, "");
                if (DDJni.isTestOn("")){
                    Log.w("TradPlusAbTest","获取到abtest 上次保存的testName: " +lastTestName +"   key: " +key +"  value: " + testName);
                }
                if (!lastTestName.equals(testName) && !TextUtils.isEmpty(testName)){
                    if (DDJni.isTestOn("")){
                        if (key.equals("ad_medium")){
                            Log.w("TradPlusAbTest","设置用户分组信息：    key: " +key +"  value: " + testName);
                        }else {
                            Log.w("TradPlusAbTest","设置AbTest信息：    key: " +key +"  value: " + testName);
                        }
                    }
                    UserPrefs.setStringForKey(key, testName);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(key, testName);
                    }catch (Exception e){
                    }
                    if (DDJni.isTestOn("")){
                        Log.w("TradPlusAbTest","上传内容jsonObject = " + jsonObject.toString());
                    }
                    TA._userSet(jsonObject);
                }

            }
        });

        if (Supports.isConfirmPlatform()){
            Supports.confirmPlatform();
        }

        // Without consent initSdk is not run here, so UnitySta gets no listener, kvs stays unset
        // and none of the SDKs start until something calls the public initSdk.
        if (RealNameUtils.isConsent()){
            initSdk(false);
        }
    }

    /**
     * Sends ad revenue to Adjust through UnityAdjust; called from onRevenuePaid.
     */
    private static void onAdRevenue(ADSupport.AdInfo revenue) {
        UnityAdjust.onEventAdRevenue(revenue);
    }

    @Override
    public void onAdImpression(ADSupport.AdInfo revenue, String publisherId) {
        // Every impression goes to TrackingUtils. Only full-screen ads also write kvs and go to
        // TA.trackAdRevenue. The last_ and playing_ groups receive the same type, transaction id,
        // platform and placement.
        TrackingUtils.getInstance().setAdShow(revenue);
        if (revenue.isFullScreenAd()) {
            kvs.put("last_ad_type", revenue.getAdType());
            kvs.put("last_ad_id", revenue.getTransactionId());
            kvs.put("last_ad_network", revenue.getPlatform());
            kvs.put("last_ad_network_placement", revenue.getNetworkPlacementId());
            kvs.put("playing_ad_type", revenue.getAdType());
            kvs.put("playing_ad_id", revenue.getTransactionId());
            kvs.put("playing_ad_network", revenue.getPlatform());
            kvs.put("playing_ad_network_placement", revenue.getNetworkPlacementId());
        }
        if (revenue.isFullScreenAd()) {
            TA.trackAdRevenue(revenue);
        }
    }

    @Override
    public void onRevenuePaid(ADSupport.AdInfo revenue, String publisherId) {
        // Paid ad revenue goes both to Adjust via onAdRevenue and to RangersUtils as a purchase of
        // the ad's price.
        onAdRevenue(revenue);
        RangersUtils.getInstance().onPurchase(revenue.getPrice());
    }

    @Override
    public void onAdDidClick(ADSupport.AdInfo revenue,String publisherId) {
        TrackingUtils.getInstance().setAdClick(revenue);
        // Banner clicks also count as a user click in UnityGame; other clicks only reach
        // TrackingUtils.
        if (revenue.isBanner()){
            UnityGame.onUserClickAction();
        }
    }

    @Override
    public void onAdDidDismiss(ADSupport.AdInfo revenue,String publisherId) {
        // The eight ad keys are reset to empty strings rather than removed, so kvs keeps the same
        // key set that initSdk created; playing_ad_id is also unset as a TA super property.
        if (revenue.isFullScreenAd()) {
            kvs.put("last_ad_type", "");
            kvs.put("last_ad_id", "");
            kvs.put("last_ad_network", "");
            kvs.put("last_ad_network_placement", "");
            kvs.put("playing_ad_type", "");
            kvs.put("playing_ad_id", "");
            kvs.put("playing_ad_network", "");
            kvs.put("playing_ad_network_placement", "");
        }
        if (revenue.isFullScreenAd()) {
            TA.unsetSuperProperty("playing_ad_id");
        }
    }

    @Override
    public void onAdRewarded(ADSupport.AdInfo revenue,String publisherId) {

    }

    @Override
    public void onIapStartPurchase(String skuId, IUnitySkuDetails details) {
        sPurchasingSku = skuId;
        // The transaction id is a random UUID with the SKU appended, e.g. "<uuid>-coins_100". It
        // is made at each purchase start and reused by the success and failure events.
        sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + skuId;
        if (TA.isOn()) {
            JSONObject jsonObject = new JSONObject();
            // is_first_pay defaults to true until onIapPurchased clears it, so every purchase
            // event before the first completed purchase carries true.
            boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
            try {
                jsonObject.put("pay_reason", skuId);
                jsonObject.put("is_first_pay", isFirstPay);
                if (sPurchasingTransactionId != null){
                    jsonObject.put("transaction_id", sPurchasingTransactionId);
                }
                if (details != null) {
                    // The price arrives in micros; dividing by 1,000,000 gives the amount, e.g.
                    // 4990000 becomes 4.99. BigDecimal.divide without a scale cannot throw here,
                    // because dividing by a power of ten always gives a terminating decimal.
                    BigDecimal raw = new BigDecimal(details.getPriceAmountMicros());
                    BigDecimal price = raw.divide(new BigDecimal(1000000));
                    double d_price = price.doubleValue();
                    jsonObject.put("pay_type", details.getPriceCurrencyCode());
                    jsonObject.put("pay_amount", d_price);
                }
            } catch (JSONException e) {
            }
            TA._track("recharge", jsonObject);
        }
    }

    @Override
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails details) {
        // Price and SKU come from these two objects, so a null in either skips all reporting,
        // including Adjust revenue.
        if (purchase == null || details == null) {
            return;
        }
        BigDecimal raw = new BigDecimal(details.getPriceAmountMicros());
        BigDecimal price = raw.divide(new BigDecimal(1000000));
        double d_price = price.doubleValue();

        // Adjust revenue is sent for every completed purchase with both objects present, whether
        // or not it matches the pending SKU.
        UnityAdjust.onEventIapRevenue(d_price, details.getPriceCurrencyCode(), purchase.getOrderId());

        // isFirstPay keeps the value read before the pref is cleared, so the first purchase's
        // success event still reports true.
        boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
        if (isFirstPay) {
            UserPrefs.setBoolForKey("is_first_pay", false);
        }
        // Only a purchase matching the pending SKU produces recharge_success and the total_revenue
        // update. Clearing sPurchasingSku makes a repeated callback for the same SKU fail this
        // test, since equals(null) is false.
        if(purchase.getSku().equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pay_reason", purchase.getSku());
                    jsonObject.put("is_first_pay", isFirstPay);
                    jsonObject.put("pay_type", details.getPriceCurrencyCode());
                    jsonObject.put("pay_amount", d_price);
                    if (sPurchasingTransactionId != null){
                        jsonObject.put("transaction_id", sPurchasingTransactionId);
                    }
                } catch (JSONException e) {
                }
                TA._track("recharge_success", jsonObject);

                // 累计充值
                JSONObject totalRevenueJson = new JSONObject();
                try {
                    totalRevenueJson.put("total_revenue", d_price);
                } catch (JSONException e) {
                }
                TA._userAdd(totalRevenueJson);
            }
        }
    }

    @Override
    public void onIabPurchaseFailed(String skuId, IUnitySkuDetails details, String err) {
        // skuId must be non-null because equals is called on it. Failure is reported only for the
        // pending SKU, which is then cleared.
        if (skuId.equals(sPurchasingSku)) {
            sPurchasingSku = null;

            if (TA.isOn()) {
                JSONObject jsonObject = new JSONObject();
                boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
                try {
                    jsonObject.put("pay_reason", skuId);
                    jsonObject.put("is_first_pay", isFirstPay);
                    if (sPurchasingTransactionId != null){
                        jsonObject.put("transaction_id", sPurchasingTransactionId);
                    }
                    if (details != null) {
                        BigDecimal raw = new BigDecimal(details.getPriceAmountMicros());
                        BigDecimal price = raw.divide(new BigDecimal(1000000));
                        double d_price = price.doubleValue();
                        jsonObject.put("pay_type", details.getPriceCurrencyCode());
                        jsonObject.put("pay_amount", d_price);
                    }
                } catch (JSONException e) {
                }
                TA._track("recharge_fail", jsonObject);
            }
        }
    }

    public void initAdjust() {
        // Without a non-empty token nothing below runs: no Adjust config, attribution listener,
        // stay event or resume and pause hooks.
        String token = DGAdUtils.getMetaData(this, Adjust_App_Token);
        if (token != null && !token.isEmpty()) {
            AdjustConfig config = new AdjustConfig(this, token, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
            config.setLogLevel(LogLevel.VERBOSE);
            // A missing value reads as -1. setAppSecret is called only when the id and all four
            // info values are present; otherwise the app secret stays unset.
            long secretId = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretId, -1);
            if (-1 != secretId) {
                long secretInfo1 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo1, -1);
                long secretInfo2 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo2, -1);
                long secretInfo3 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo3, -1);
                long secretInfo4 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo4, -1);
                if (-1 != secretInfo1 && -1 != secretInfo2 && -1 != secretInfo3 && -1 != secretInfo4) {
                    config.setAppSecret(secretId, secretInfo1, secretInfo2, secretInfo3, secretInfo4);
                }
            }

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    // Each attribution change is passed to MeltenoGameShow, sent to Unity as
                    // {"key":"attribution","data":...} and then used to set the A/B code.
                    MeltenoGameShow.pending("network", adjustAttribution.network);
                    // 发送变更事件
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", "attribution");
                        JSONObject data = UnityAdjust.attrToJson(adjustAttribution);
                        jsonObject.put("data", data);
                        UnityMessenger.onDataDidChange(jsonObject.toString());
                    } catch (JSONException e) {

                    }
                    // If both adgroup and creative are empty, abCode and build stay 0 unless the
                    // abtest switch is on. In that case abCode is 0, 1 or 2 at random and build is
                    // the app version code. Otherwise ABTest parses both values from adgroup and
                    // creative.
                    int abCode = 0;
                    int build = 0;
                    if (TextUtils.isEmpty(adjustAttribution.adgroup) && TextUtils.isEmpty(adjustAttribution.creative)) {
                        if (DDJni.isTestOn("abtest")) {
                            abCode = (new Random().nextInt(3));
                            build = DDJni.getAppVersionCode();
                        }
                    } else {
                        abCode = ABTest.parseABCode(new String[]{adjustAttribution.adgroup, adjustAttribution.creative});
                        build = ABTest.parseBuildCode(new String[]{adjustAttribution.adgroup, adjustAttribution.creative});
                    }
                    ABTest.setABCode(abCode, build);
                    TA.trackAttribution(adjustAttribution);
                    if (!MeltenoGameShow.isInited()) {
                    }
                }
            });
            // OAID reading is enabled before UnityAdjust.onCreate starts the SDK with this config.
            AdjustOaid.readOaid(this);
            UnityAdjust.onCreate(this, config);

            // The stay check runs at start-up and again on every activity resume.
            sendStay();
            // 当前用户TA ID
            String distinctId = TA.getDistinctId();
            // The distinct id is attached to Adjust sessions only if TA already has one at this
            // point.
            if (!TextUtils.isEmpty(distinctId)) {
                UnityAdjust.addSessionCallbackParameter("ta_distinct_id", distinctId);
            }
            // 生命周期监听
            registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Activity resume and pause drive Adjust.onResume and Adjust.onPause; each
                    // resume also re-checks the stay event.
                    Adjust.onResume();
                    sendStay();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }
            });
        }
    }

    /**
     * Tracks the configured event only when Utils.getDurationDays, from UnitySta's activation time
     * to now, returns exactly 1 and the flag is unset. For example, a resume one day after
     * activation with the flag false sets the flag, then tracks the event. Day 0 or day 2 does
     * nothing. Because the flag is set first, an event whose tracking throws is not retried.
     */
    public void sendStay(){
        String event =  DGAdUtils.getMetaData(this, k_event_adjust_stay1);
        if (!TextUtils.isEmpty(event)){
            boolean sent = UserPrefs.getBoolForKey(send_stay, false);
            int day = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
            if(day == 1 && !sent){
                UserPrefs.setBoolForKey(send_stay, true);
                Adjust.trackEvent(new AdjustEvent(event));
            }
        }

    }

    public void initSdk(boolean requestPermission){
        try {
            // The OAID arrives in a callback. It is stored on FGHelper and TrackingUtils, and in
            // oaid test mode it is shown in a Toast posted through DGAdUtils.runOnUIThread. An
            // Exception from InitSdk is swallowed so start-up continues.
            MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, final IdSupplier idSupplier) {
                    if (DDJni.isTestOn("oaid")){
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GlobalApplication.this,"FGHelper oaid："+ idSupplier.getOAID(),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    FGHelper.setIDFA(idSupplier.getOAID());
                    TrackingUtils.getInstance().setOaid(idSupplier.getOAID());
                }
            });
        }catch (Exception e){

        }
        RangersUtils.getInstance().init(this);
        // TA.init runs before initAdjust, whose TA.getDistinctId call reads its state.
        TA.init(this);
        AppConfig config = new AppConfig(this, DDJni.isTestOn(""), DDJni.isTestOn(""));
        AppContext.getInstance().onCreate(config);
        Network.getInstance(this).startMonitoring();
        Sta.getInstance().onCreate(this);
        DGSta.getInstance().initialization(this,DDJni.isTestOn(""));


        // Registers this object for ad and purchase callbacks, then reports the app open.
        UnitySta.setListener(this);
        UnitySta.onAppOpen();

        UMRemoteConfig umRemoteConfig = UMRemoteConfig.getInstance();
        // Remote config auto-update is switched on before analytics starts.
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build();
        umRemoteConfig.setConfigSettings(configSettings);

        String appkey = DGAdUtils.getMetaData(this, UMENG_APPKEY);
        String channel = DGAdUtils.getMetaData(this, UMENG_CHANNEL);
        // Analytics starts only when both app key and channel metadata are non-empty: preInit
        // first, then init with logging off and automatic activity page tracking.
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(channel)) {
            //预初始化
            UMConfigure.preInit(this, appkey, channel);
            UMConfigure.setLogEnabled(false); // 关闭友盟 log 打印
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO); // 打开activity 的页面统计
        }

        TrackingUtils.getInstance().init(this);
        initAdjust();


        // Upgrade dialogs are allowed only on UnityPlayerActivity, and these Beta flags are set
        // before Bugly.init below.
        Beta.canShowUpgradeActs.add(UnityPlayerActivity.class);

        Beta.autoInit = false;          //设置自动初始化
        Beta.autoCheckUpgrade = true;   // 设置是否自动检查灰度升级信息
        Beta.enableNotification = true;
        // Created with all eight ad keys present and empty, which is the same state onAdDidDismiss
        // restores.
        kvs = new LinkedHashMap<>();
        kvs.put("last_ad_type", "");
        kvs.put("last_ad_id", "");
        kvs.put("last_ad_network", "");
        kvs.put("last_ad_network_placement", "");
        kvs.put("playing_ad_type", "");
        kvs.put("playing_ad_id", "");
        kvs.put("playing_ad_network", "");
        kvs.put("playing_ad_network_placement", "");


        String buglyId = DGAdUtils.getMetaData(this, BUGLY_APPKEY);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);

        // On a crash, onCrashHandleStart returns the live kvs map. The extra-data callback writes
        // the four crash fields into kvs itself and returns its toString as UTF-8 bytes, or null
        // if that throws. Appending "" turns a null argument into the text "null".
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                return kvs;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    kvs.put("crashType", crashType + "");
                    kvs.put("errorType", errorType + "");
                    kvs.put("errorMessage", errorMessage + "");
                    kvs.put("errorStack", errorStack + "");
                    return kvs.toString().getBytes("UTF-8");
                } catch (Exception e) {
                }
                return null;
            }
        });
        // Debug mode for crash reporting follows the bugly test switch.
        Bugly.init(getApplicationContext(), buglyId, DDJni.isTestOn("bugly"), strategy);


        // Device id, version name and package are set only when available; a missing package info
        // is printed and skipped.
        String ssaid = FGHelper.getSSAID(this);
        if (!TextUtils.isEmpty(ssaid)) {
            CrashReport.setDeviceId(this, ssaid);
        }
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            CrashReport.setAppVersion(this, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(DGAdUtils.getPackageName())) {
            CrashReport.setAppPackage(this, DGAdUtils.getPackageName());
        }
    }


}
