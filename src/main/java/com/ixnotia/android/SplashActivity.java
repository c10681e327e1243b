/*
 * Entry screen that decides, from privacy consent, real-name status and the permissions_on
 * setting, whether to ask for runtime permissions, show a splash ad or go straight to the Unity
 * player activity. Without consent it shows the Privacy dialog: agreeing initialises the SDK and
 * either requests permissions or moves on, and refusing ends the process. With consent it may ask
 * for location once and otherwise loads the splash ad. Ad failure, timeout and dismissal,
 * permission results and a delay timer all lead to jumpToMainActivity, which hasHandleJump limits
 * to one run.
 */
package com.ixnotia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.melteno.sdk.RealNameUtils;
import com.ixnotia.admediation.DGAdSplashMgr;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.splash.SplashMinWindowManager;
import com.ixnotia.android.unity.GlobalApplication;
import com.ixnotia.android.unity.UnityPlayerActivity;
import com.huoyu.solitairecardgame.toutiao.R;
import com.tinypiece.android.common.support.UISupport;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

public class SplashActivity extends Activity implements DGAdSplashMgr.DGAdSplashMgrListener{
    private Handler			mHandler = new Handler();
    private Thread			mSplashThread;
    FrameLayout					mContainer;
    private DGAdSplashMgr.DGAdSplashMgrListener mListener;
    /**
     * Set in onCreate and cleared by finishActivity, so a splash left open after a dismissed ad
     * can be finished from another class.
     */
    private static Activity activity = null;
    /**
     * Read from the game function setting; when false, the shown flow never prompts for
     * permissions.
     */
    private boolean permissions_on;
    /**
     * 同意隐私协议后申请的权限
     */
    String[] permissionStrings = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//SD卡读写权限
            Manifest.permission.READ_PHONE_STATE,//读取手机信息权限
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    String[] permissionStorageAndPhone = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//SD卡读写权限
            Manifest.permission.READ_PHONE_STATE,//读取手机信息权限
    };
    /**
     * Asked for when consent was already given but a location permission is missing.
     */
    String[] permissionLocations = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Tells onRequestPermissionsResult to load the splash ad after the location request; it stays
     * false for the request after agreement, which goes straight to the main screen.
     */
    private boolean isNeedLoadSplash = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher intent reaching an instance that is not the task root means the task is
        // already running; finishing here leaves the screens already open in front instead of
        // restarting the flow.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideVirtualButton();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.splash_ad);
        Utils.setActivity(this);
        UISupport.getInstance().hideSystemUI();
        activity = this;
        mContainer = this.findViewById(R.id.splash_ad_container);
        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
        Point point = new Point();
        Display display =	getWindowManager().getDefaultDisplay();
        // From API 17, getRealSize includes the system bar areas, so the ad container covers the
        // whole physical screen; older devices fall back to the usable size.
        if(Build.VERSION.SDK_INT >= 17){
            display.getRealSize(point);
        }else{
            display.getSize(point);
        }
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        permissions_on = AppConfig.getGameFunctionSetting(this, "permissions_on",false);
        // Stored across launches and set before each request, so once set the consented path skips
        // the location prompt.
        boolean isRequestPermissions = UserPrefs.getBoolForKey("AlreadyRequestPermissions", false);
        if(RealNameUtils.isConsent()) {
            // Example: consent given, real-name done, flag unset, permissions_on true, API 23 or
            // later, fine location missing: set the flag, ask for location and let the result
            // handler load the ad. Any other combination loads the ad now.
            if(RealNameUtils.isRealNameSuccess() && !isRequestPermissions && permissions_on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || !Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    isNeedLoadSplash = true;
                    UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
                    Permissions.requestPermissions(permissionLocations);
                }else {
                    loadSplashAd();
                }
            }else {
                loadSplashAd();
            }
        }else{
            String[] actions = {"《用户协议》", "《隐私政策》"};
            boolean isTap = DGAdUtils.getMetaDataBoolean(this, "PrivacyPolicy_IS_TAP", false);
            final String[] urlKeys = {"UserAgreement_URL","PrivacyPolicy_URL"};
            // With the TAP meta flag set, a different privacy-policy URL key is used; urlKeys stays
            // index-aligned with actions.
            if (isTap) {
                urlKeys[1] = "PrivacyPolicy_URL_TAP";
            }
            Privacy.showDialog(this, new Privacy.Listener() {
                @Override
                public void onAgree() {
                    // Consent is recorded and the SDK initialised before any permission is asked
                    // for.
                    RealNameUtils.onPrivacyAgreed();
                    GlobalApplication application = (GlobalApplication)getApplication();
                    application.initSdk(true);

                    if (permissions_on) {
                        // Asks for all four permissions if any one is missing on API 23 or later;
                        // the result handler then jumps to the main screen because
                        // isNeedLoadSplash stays false, so no splash ad follows agreement.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && (!Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE)
                                    || !Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || !Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    || !Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                            UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
                            Permissions.requestPermissions(permissionStrings);
                        } else {
                            jumpToMainActivity(true);
                        }
                    } else {
                        jumpToMainActivity(true);

                    }
                }

                @Override
                public void onDisagree() {
                    // Refusal finishes the screen and ends the process outright.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }

                @Override
                public void onClickAction(String title) {
                    // Maps the tapped title to its meta-data key by position in actions and opens
                    // that URL in WebActivity; an empty URL is ignored, and a RuntimeException,
                    // such as an index outside urlKeys, is swallowed.
                    try {
                        int index = Utils.indexOf(actions, title);
                        final String urlKey = urlKeys[index];
                        String url = DGAdUtils.getMetaData(SplashActivity.this, urlKey);
                        if (!TextUtils.isEmpty(url)) {
                            WebActivity.startSelf(SplashActivity.this, url);
                        }
                    }catch (java.lang.RuntimeException e){

                    }
                }
            }, actions);
        }
    }

    public void loadSplashAd(){
        // Example: with the default threshold 2 and getAppOpenDays() returning 0, openDay is 1, so
        // no ad loads and the main screen opens after 2500 ms; at 1 day, openDay 2 meets the
        // threshold and the ad loads if the platform check passes.
        final float adSplashOn = AppConfig.getGameFunctionSetting(this, "ad_splash_on", 2f);
        final float openDay = (float)UnitySta.getAppOpenDays() + 1;
        final boolean supportLoadSplash = Supports.isConfirmPlatform();
        if(openDay >= adSplashOn && supportLoadSplash){
            DGAdSplashMgr.getInstance().init(this);
            DGAdSplashMgr.getInstance().setContainer(mContainer);
            DGAdSplashMgr.getInstance().loadAd(this,5);
        }else{
            DGAdUtils.runOnUIThread(new Runnable() {
                public void run() {
                    //不加载开屏广告时，2.5s后进入主页面
                    jumpToMainActivity(true);
                }
            }, 2500);
        }
    }

    /**
     * Keeps the main activity from starting twice when several paths fire, such as a timeout after
     * a failure.
     */
    boolean hasHandleJump = false;
    protected void jumpToMainActivity(boolean isFinish) {
        if(hasHandleJump) {
            return;
        }
        hasHandleJump = true;
        // If an ad view is in the container, it and the decor view go to SplashMinWindowManager
        // before the container is emptied below.
        if(DGAdSplashMgr.getInstance().getmSplashAd() != null && mContainer != null && mContainer.getChildCount() > 0){
            SplashMinWindowManager.getInstance().setSplashInfo(DGAdSplashMgr.getInstance().getmSplashAd(), mContainer.getChildAt(0), getWindow().getDecorView());
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(SplashActivity.this, UnityPlayerActivity.class);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        mContainer.removeAllViews();
        // onSplashAdDismissed passes false, leaving this activity alive so finishActivity can
        // close it later.
        if(isFinish) {
            finish();
        }
    }

    public static void finishActivity(){
        if(activity != null) {
            // Destroys the ad manager before finishing the stored splash, and clears the reference
            // so a second call does nothing.
            DGAdSplashMgr.getInstance().destroy();
            activity.finish();
            activity = null;
        }
    }

    public void onSplashAdLoaded(){
        DGAdSplashMgr.getInstance().showSplashAd(mContainer);
    }
    public void onSplashAdShown(){
    }
    public void onSplashAdFailed() {
        jumpToMainActivity(true);
    }
    public void onSplashAdDismissed() {
        jumpToMainActivity(false);
    }
    public void onSplashTimeOut() {
        jumpToMainActivity(true);
    }
    public void onSplashClicked() {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored throughout the splash flow.
        return;
    }

    @Override
    protected void onDestroy() {
        DGAdSplashMgr.getInstance().destroy();
        // Dismisses a privacy dialog that is still open, so its window does not outlive this
        // activity.
        if (Privacy.dialog != null) {
            Privacy.dialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume(){
        super.onResume();
        hideVirtualButton();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 权限申请的请求码
        if (Permissions.REQUEST_CODE == requestCode) {
            // The grant results are not read; the flow moves on whether the user allowed or
            // denied.
            if (isNeedLoadSplash){
                loadSplashAd();
            }else {
                jumpToMainActivity(true);
            }
        }
    }

    public void hideVirtualButton() {
        // Called from onCreate and onResume so the bars are hidden again each time the screen
        // returns.
        getWindow().getDecorView()
                .setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE //界面使用该视图充满的全屏导航模式
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  //应用程序全屏显示，但内容会被隐藏的导航栏 覆盖
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN         //界面使用该视图充满的全屏导航模式
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        // 应用程序隐藏导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
