/*
 * Runs a one-time real-name and anti-addiction check at startup and keeps its outcome in
 * persistent preferences. init takes default switches from a bundled JSON asset, lets remote app
 * config override them, and then either starts the anti-addiction UI kit with a stored or random
 * user identifier or goes straight to realNameSuccess. The kit's callback drives the later steps:
 * success leads to realNameSuccess, account switching and logout restart the kit, and a closed
 * dialog does one or the other depending on config. On first success only, realNameSuccess stores
 * the flag, reports registration and may request runtime permissions.
 */
package com.melteno.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.cocos2d.melteno.template.DDJni;
import com.degoo.diguogameshow.AppConfig;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UserPrefs;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RealNameUtils {
    /**
     * Manifest meta-data key, read as the fallback game identifier when app config has no
     * taptap_appId.
     */
    private static final String taptap_appid = "TAPTAP_APPID";

    /**
     * Fallback for the rna_on lookups in AppConfig; readConfigFile may replace it from the asset
     * before init queries the remote settings.
     */
    private boolean rna_on_default = true;

    private boolean rna_close_default = false;

    private String gameIdentifier;

    private String userIdentifier;

    /**
     * Preference key under which realNameSuccess saves userIdentifier, so the next init can reuse
     * it.
     */
    private String user_identifier = "USER_IDENTIFIER";


    private static RealNameUtils mInstance = null;

    /**
     * Lazily creates the single instance; synchronized, so concurrent first calls still produce
     * only one object.
     */
    public static synchronized RealNameUtils getInstance() {
        if (mInstance == null) {
            mInstance = new RealNameUtils();
        }
        return mInstance;
    }

    /**
     * Preference key for the persisted success flag, read by the isRealNameSuccess() method.
     */
    public static String RealNameSuccess = "RealName_Success";

    /**
     * When true, the success callback also calls enterGame, and exitGame calls leaveGame.
     */
    public boolean isTap = false;
    public boolean isInit = false;


    /**
     * onPrivacyAgreed writes true under this key, and isConsent reads it with a default of false,
     * so an unset key means no consent.
     */
    private static String PrivacyAgreed = "PrivacyAgreed-toutiao";

    public static void onPrivacyAgreed(){
        UserPrefs.setBoolForKey(PrivacyAgreed, true);
    }

    public static boolean isConsent(){
        return UserPrefs.getBoolForKey(PrivacyAgreed, false);
    }


    public boolean isIsTap() {
        return isTap;
    }

    public void setIsTap(boolean tap) {
        isTap = tap;
    }

    /**
     * In-memory flag set by the success callback for this process only, separate from the
     * persisted flag returned by the same-named method below; exitGame checks this field.
     */
    public static boolean isRealNameSuccess = false;
    public static boolean isRealNameSuccess(){
        return UserPrefs.getBoolForKey(RealNameSuccess, false);
    }

    /**
     * Meta-data key whose value names the tracking event sent on success while the persisted flag
     * is still false.
     */
    public static String k_event_adjust_register = "com.melteno.adjust.event.adjust_register";

    private static String appConfig_file = "Configs/JSON/appconfig.json";

    /**
     * An empty or missing asset leaves the defaults untouched. If the JSON lacks
     * game_function_setting, optJSONObject yields null, the optBoolean call throws, and the catch
     * keeps the defaults.
     */
    private void readConfigFile(Context context){
        String configJson = DGAdFileHelper.readAssetFileData(context, appConfig_file);
        if(!TextUtils.isEmpty(configJson)){
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                JSONObject game_function_setting = jsonObject.optJSONObject("game_function_setting");
                rna_on_default = game_function_setting.optBoolean("rna_on", true);
                rna_close_default = game_function_setting.optBoolean("rna_close", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(final Activity activity) {
        // isInit is set before any work, so only the first call acts; a later call with another
        // activity is ignored.
        if(isInit)return;
        isInit = true;

        //读配置文件配置
        readConfigFile(activity);


        // The remote setting wins; the asset value, or true, is used only as the fallback.
        boolean rna_on = AppConfig.getGameFunctionSettingBool("rna_on", rna_on_default);

        // If config has no app id, the manifest meta-data value is used instead.
        gameIdentifier = AppConfig.getGameFunctionSettingString("taptap_appId", DGAdUtils.getMetaData(activity, taptap_appid));
        DGAdLog.d("AntiAddiction %s", "gameIdentifier" + gameIdentifier);

        DGAdLog.d("AntiAddiction %s", "rna_on" + rna_on);
        Log.e("AntiAddiction", "update_version" + AppConfig.getGameFunctionSettingString("update_version", ""));
        Log.e("AntiAddiction", "rna_on" + rna_on);

        if(rna_on){
        // 创建防沉迷功能配置
        AntiAddictionFunctionConfig functionConfig = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(true)//启用充值限制
                .enableOnLineTimeLimit(false)//关闭在线时长限制
                .showSwitchAccount(true)
                .build();


        //初始化防沉迷并处理回调
        AntiAddictionUIKit.init(activity, gameIdentifier, functionConfig, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> data) {
                switch (code) {
                    case 500:
                        //登陆成功
                        DGAdLog.d("AntiAddiction %s", "防沉迷登陆成功");
                        isRealNameSuccess = true;
                        if (isTap) {
                            // 进入游戏
                            AntiAddictionKit.enterGame();
                        }

                        // The persisted flag is still false on a first success, so the event fires
                        // then; realNameSuccess below sets the flag, which stops repeats on later
                        // launches.
                        if(!isRealNameSuccess()){
                            String event = DGAdUtils.getMetaData(DGAdUtils.getActivity(), k_event_adjust_register);

                            if (!TextUtils.isEmpty(event)) {
                                UnityAdjust.adjustTrackEvent( event);
                            }
                        }

                        realNameSuccess();
                        break;
                    case 1001:
                        DGAdLog.d("AntiAddiction %s", "防沉迷实名认证过程中点击了切换账号按钮");
                        // Restarts the kit under a new random identifier, which realNameSuccess
                        // later saves in place of the old one.
                        userIdentifier = UUID.randomUUID().toString();
                        AntiAddictionUIKit.startup(activity, false, userIdentifier);
                        break;
                    case 1030:
                        DGAdLog.d("AntiAddiction %s", "防沉迷未成年玩家无法进行游戏");
                        break;
                    case 1095:
                        DGAdLog.d("AntiAddiction %s", "防沉迷未成年允许游戏弹窗");
                        break;
                    case 1000:
                        // 登出后重新启动
                        AntiAddictionUIKit.logout();
                        DGAdLog.d("AntiAddiction %s", "防沉迷的登出");
                        // Restarts with the current identifier, not a new one.
                        AntiAddictionUIKit.startup(activity, false, userIdentifier);
                        break;
                    case 9002:
                        DGAdLog.d("AntiAddiction %s", "防沉迷实名认证过程中点击了关闭实名窗");
                        // The switches are read again on the UI thread, so config changes after
                        // init apply here. For example, rna_close false and rna_on true reopens
                        // the dialog, while any other combination counts as success.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                //根据配置决定是否重新弹窗
                                boolean rna_close = AppConfig.getGameFunctionSettingBool("rna_close", rna_close_default);
                                boolean rna_on = AppConfig.getGameFunctionSettingBool("rna_on", rna_on_default);
                                if(!rna_close&&rna_on) {
                                    AntiAddictionUIKit.startup(activity, false, userIdentifier);
                                }else{
                                    realNameSuccess();
                                }
                            }
                        });
                        break;
                }
            }
        });

            // A non-empty identifier saved by an earlier success is reused; empty means no earlier
            // success, so a random one is made.
            if(TextUtils.isEmpty((userIdentifier = UserPrefs.getStringForKey(user_identifier, "")))){
                // 没有保存的标识时生成匿名标识
                userIdentifier = UUID.randomUUID().toString();
            }
            AntiAddictionUIKit.startup(activity, false, userIdentifier);
        }else{
            // With the check switched off, the kit is never started and success is recorded at
            // once.
            realNameSuccess();
        }
    }


    public void exitGame(){
        // Any exception from the kit is swallowed, so leaving the game never throws to the caller.
        try {
            if (isTap && isRealNameSuccess) {
                // 离开游戏
                AntiAddictionUIKit.leaveGame();
            }
        }catch (Exception e){

        }
    }

    public void realNameSuccess(){
        // First-time work runs only while the persisted flag is false. It is posted to the UI
        // thread, so the flag is written after this method returns, not before.
        if(!isRealNameSuccess()) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    UserPrefs.setBoolForKey(RealNameSuccess, true);
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            TrackingUtils.isRegister = true;
                            TrackingUtils.setRegisterWithAccountID();
                            GameReportHelper.onEventRegister("tap", true);
                            if(DDJni.isTestOn("")){
                                Log.e("RangersUtils", "注册事件");
                            }
                            requestPermissions();
                        }
                    });
                }
            });
        }
        // Runs on every call, so the latest identifier, including one from an account switch, is
        // what the next init reads.
        UserPrefs.setStringForKey(user_identifier, userIdentifier);
        AntiAddictionUIKit.enterGame();
    }

    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        boolean permissions_on = AppConfig.getGameFunctionSetting(DGAdUtils.getActivity(), "permissions_on", false);
        // Asks at most once per install: the AlreadyRequestPermissions flag is set just before the
        // request, and only when permissions_on is enabled.
        if(!UserPrefs.getBoolForKey("AlreadyRequestPermissions", false)&&permissions_on){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Requests all four permissions if any one of them is missing; on Android versions
                // before 6.0 nothing is requested.
                if(!(Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE) && Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
                    Permissions.requestPermissions(permissions);
                }
            }
        }
    }
}
