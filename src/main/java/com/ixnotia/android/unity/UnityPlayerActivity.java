/*
 * Hosts the Unity player view and connects it to the ad, analytics, cloud-save, update, download
 * and sharing SDKs used by the game. onCreate stacks an overlay RelativeLayout on the Unity view,
 * holding a loading view and a 320x50 dp banner container, then registers listeners. It also
 * starts a chain: reading the advertising id starts the game show, and the app-config callback
 * confirms the ad platform, loads ecpm and shows the first banner. Ad events arrive through
 * mADSupportListener and dgGameDelegate and are reported through UnityMessenger, with banners
 * paused or resumed around full-screen ads. Calls from the game mostly delegate to the ADSupport
 * singleton, while a few fields hold state shared between those calls and later callbacks.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.ads.demo.util.UIUtils;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.GameBaseHandlerInterface;
import com.cocos2d.melteno.template.NativeHelper;
import com.cocos2d.melteno.template.PubShareService;
import com.cocos2d.melteno.template.SHNotification;
import com.cocos2d.melteno.template.UnityFB;
import com.cocos2d.melteno.template.UnityShare;
import com.cocos2d.melteno.template.UnityShareCallback;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.AppConfigListener;
import com.degoo.diguogameshow.MeltenoCloud;
import com.degoo.diguogameshow.MeltenoCloudListener;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.Extension;
import com.degoo.diguogameshow.ExtensionListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.degoo.diguogameshow.RemoteConfig;
import com.degoo.diguogameshow.RemoteConfigListener;
import com.melteno.billing.UnityIap;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingUtils;
import com.melteno.support.DGApkManager;
import com.melteno.support.DGDownloadInfo;
import com.melteno.support.DGDownloadManagerEx;
import com.melteno.update.UpdateManager;
import com.engin.UnityMessenger;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.splash.SplashMinWindowManager;
import com.ixnotia.android.SplashActivity;
import com.huoyu.solitairecardgame.toutiao.R;
import com.tencent.bugly.beta.Beta;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdSupportListenerEx;
import com.tinypiece.android.common.support.UISupport;
import com.umeng.analytics.MobclickAgent;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the activity, it serves as the game handler given to PubShareService, the listener
 * for MeltenoSta and MeltenoCloud, and the FGHelper delegate, so calls from those components land
 * on the methods below.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, GameBaseHandlerInterface,
		MeltenoStaListener, FGHelperDelegate, MeltenoCloudListener {
	/**
	 * Created during activity construction on the main thread, so posted work runs there; the same
	 * handler is given to ADSupport as its game handler and is used by loadHandlerPostMethod.
	 */
	public Handler mHandler = new Handler();
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
	/**
	 * One-shot flag set by setWillPausingAllAdsOnNativeShow; the next showNativeAD overload that
	 * runs calls pauseMCAdStickee and clears it.
	 */
	protected boolean mWillPausingAllAdsOnNativeShow = false;
	/**
	 * While true, the next interstitial dismissal, from either the mediation listener or the
	 * game-show delegate, sends videoDismiss(2) and clears it; closing a rewarded video also
	 * clears it.
	 */
	protected boolean willShowRewardInterstitial = false;
	/**
	 * Holds the token last given to setRewardVideoToken, which passes the same token on to
	 * ADSupport.
	 */
	protected String mVideoToken = null;
	/**
	 * Becomes true inside loadEcpm and is never reset here, so loadEcpm's setup and the
	 * first-banner step in the app-config callback run once per activity instance.
	 */
	private boolean mInitedSdk = false;
	static final private boolean EVENT_LOAD_BANNER = false;
	static final private boolean EVENT_LOAD_BBANNER = false;
	static final private boolean EVENT_LOAD_NATIVE = false;
	static final private boolean EVENT_LOAD_INTERSTITIAL = true;
	static final private boolean EVENT_LOAD_REWAREDVIDEO = true;
	static final private boolean AD_VIDEO_LOADING_OFF = true;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public boolean isProductionEnvironment = true;

	/**
	 * Token of the bbanner last shown through showBbanner, cleared when hideBbanner runs with
	 * randomPos true; onIabPurchaseFinished uses it to hide a visible bbanner after a no-ads
	 * purchase.
	 */
	private String mBbannerToken = null;
	/**
	 * adParentLayout is a full-size overlay added on top of the Unity view; loadView is the
	 * loading screen inside it and becomes null once the first game event removes it.
	 */
	private RelativeLayout loadView, adParentLayout;

    private String TAG = UnityPlayerActivity.class.getSimpleName();

	/**
	 * Built lazily by getBannerADLayout; the same instance is added to the overlay and given to
	 * ADSupport as the banner container.
	 */
	private RelativeLayout mADContentLayout = null;
	/**
	 * Set true on video completion and false on show or play failure; read when the video closes
	 * to choose videoDismiss(1) or videoDismiss(0), then reset.
	 */
	private boolean mRewardedCompletedSuccess = false;

	/**
	 * Minimized splash view returned by SplashMinWindowManager; removed and nulled when its
	 * animation ends.
	 */
	private View mSplashView;

    // Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// The native library is loaded before any window or player setup; if it can't be found,
		// loadLibrary throws and onCreate stops here.
		System.loadLibrary("fungame");
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// layoutInDisplayCutoutMode exists from API 28; SHORT_EDGES lets the game draw into a
		// display cutout on the short screen edges.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		super.onCreate(savedInstanceState);
		// With the ad test switch on, mediation runs in debug mode and shows debug toasts.
		if(DDJni.isTestOn("ad"))
		{
			DGAdSetting.setDebug(true);
			DGAdMediationManager.getInstance().enableToastDebug(true);
		}
		// Banner height is the screen width in dips divided by 6.4 and truncated: a 360 dip wide
		// screen gives 56.25, so 56, making a 360x56 banner; 320 dips gives exactly 50.
		int widthDips = DGAdDips.screenWidthAsIntDips(this);
		DGAdBannerView.setBannerSize(new Point(widthDips, (int)(widthDips / 6.4)));
		Utils.setActivity(this);
		MeltenoSta.setListener(this);
		MeltenoCloud.setListener(this);

		// The hook's result is written back into the launch intent under "unity" before the
		// UnityPlayer is constructed, so a subclass override of updateUnityCommandLineArguments
		// takes effect.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// The player view becomes the window content and takes focus so key events reach it.
		mUnityPlayer.requestFocus();

		ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		adParentLayout = new RelativeLayout(this);
		adParentLayout.setLayoutParams(matchParentParams);
		// UnityPlayer is a FrameLayout, so this full-size overlay draws above the game; children
		// added to it later stack in add order, with the banner container above the loading view.
		mUnityPlayer.addView(adParentLayout);
        // 显示界面 loading View start
        loadView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.load_view,null,false);
        // Inflating with a null root drops the XML root's layout params, so match-parent params
        // are set here explicitly.
        loadView.setLayoutParams(matchParentParams);
		adParentLayout.addView(loadView);
		// 显示界面 loading View end

		if(DDJni.isTestOn("")) {
			// Debug-only button that opens testDialog; its margins are raw pixels, not dips, and
			// FrameLayout params are used because its parent is the UnityPlayer.
			Button btn = new Button(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.END | Gravity.BOTTOM;
			lp.rightMargin = 15;
			lp.bottomMargin = 500;
			btn.setLayoutParams(lp);
			btn.setText("测试数据");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					testDialog();
				}
			});

			mUnityPlayer.addView(btn);
		}

		// The first game event from Unity removes the loading view 100 ms later on the UI thread,
		// and only then initialises Beta; the view is then dropped, so later events do neither.
		UnityGame.setUnityGameListener(new UnityGame.UnityGameListener() {
			@Override
			public void onGameEvent(String eventName) {

				DGAdUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if(adParentLayout !=null && loadView!=null) {
							adParentLayout.removeView(loadView);
							loadView = null;
							Beta.init(getApplicationContext(),false);
						}
					}
				}, 100);
			}
		});
		// Added after loadView, so the banner container draws above the loading screen.
		RelativeLayout contentLayout = getBannerADLayout();
		adParentLayout.addView(contentLayout);
		UISupport.getInstance().setMainView(mUnityPlayer);

		// Gives PubShareService this activity as its GameBaseHandlerInterface, so its requests are
		// handled by the methods below.
		PubShareService.getInstance().setGameHandler(this);
		
		UnityFB.getInstance().onCreate();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create channel to show notifications.
			String channelId  = getString(R.string.default_notification_channel_id);
			// From API 26 notifications need a channel; creating a channel whose id already exists
			// leaves its user-set importance unchanged, so this can run on every launch.
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_HIGH));
		}
		// The game handler, banner layout and listeners are handed to ADSupport before
		// loadMeltenoGameShow, so callbacks raised during loading already have somewhere to go.
		ADSupport.getInstance(this).setGameHandle(mHandler);
		// The same container that was added to the overlay, so banners ADSupport places in it
		// appear above the game.
		ADSupport.getInstance(this).setBannerContentLayout(contentLayout);
		ADSupport.getInstance(this).setADSupportListener(mADSupportListener);
		// An impression is reported twice to UnitySta, once as an impression event and once as
		// paid revenue.
		ADSupport.getInstance(this).setAdListener(new AdSupportListenerEx() {
			@Override
			public void onAdImpression(String label, ADSupport.AdInfo adInfo) {
				UnitySta.onAdImpressionEvent(adInfo, label);
				UnitySta.onRevenuePaid(adInfo, label);
			}

			@Override
			public void onAdRewarded(String label, ADSupport.AdInfo adInfo) {
				UnitySta.onAdRewarded(adInfo, label);
			}

			@Override
			public void onAdDidClick(String label, ADSupport.AdInfo adInfo) {
				UnitySta.onAdDidClick(adInfo, label);
			}

			@Override
			public void onAdDidDismiss(String label, ADSupport.AdInfo adInfo) {
				UnitySta.onAdDidDismiss(adInfo, label);
			}
		});
		// dgGameDelegate is a field initialiser, so it already exists when onCreate reaches here.
		ADSupport.getInstance(this).loadMeltenoGameShow(dgGameDelegate);
		
		FGHelper.setDelegate(this);
		// Captured because inside the anonymous callbacks below, this refers to the callback, not
		// the activity.
		final UnityPlayerActivity ctx = this;
		FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String adId) {
				// A null advertising id is not stored, but the game show still starts and caches
				// its config.
				if(adId != null)
				{
					Utils.setPlayAdId(adId);
				}
				MeltenoGameShow.start();
				MeltenoGameShow.cacheAppConfig();
				
				// Manifest meta-data flags switch features per build; auto-spread banners need
				// this flag set.
				if(DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.banner.on"))
				{
					ADSupport.getInstance(ctx).setAutoSpreadBanner(true);
				}
				if(DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.more.on"))
				{

				}
				// Local interstitials are cached only when both the app config and the manifest
				// flag enable them.
				if (AppConfig.getIsLocalCBInterstititial()) {
					if (DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.interstitial.on")) {
						MeltenoGameShow.cacheInterstitial();
					}
				}
			}

		});
		// Fixed call: with country "CN", onIP stores that code in DGAdUtils and UnitySta, sets it
		// as a TA super property, then enables auto-tracking; onIP doesn't read the ip or adResult
		// arguments.
		onIP("", "CN", true);
		// Static callback; share results reported by UnityShare go to Unity through
		// UnityMessenger.
		UnityShare.sUnityShareCallback = new UnityShareCallback() {
			@Override
			public void onUnityShareResult(boolean result) {
				UnityMessenger.onUnityShareResult(result);
			}
		};
		// getAttribution can return null before attribution is known, in which case nothing is
		// tracked at startup.
		AdjustAttribution adAttribution = Adjust.getAttribution();
		if (adAttribution != null) {
			TA.trackAttribution(adAttribution);
		}
		initSplashMinWindowData();
		// The update check runs on the UI thread 8 seconds after onCreate; any exception it throws
		// is caught and dropped, so it can't end the activity.
		DGAdUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					updateApk();
				} catch (Exception e) {
				}
			}
		}, 8 * 1000);

		// The platform choice and ad loading run on every config callback, including a failed one.
		// isSuccess only gates the config-derived settings. The isConfirmPlatform and
		// mInitedSdk checks make the confirm and initial banner happen once.
		AppConfig.setListener(new AppConfigListener() {
			@Override
			public void onCacheAppConfig(boolean isSuccess) {
				if (isSuccess) {
					// The reyun_events setting, default empty, is a JSON string handed to
					// TrackingUtils to build its map.
					String json = AppConfig.getGameFunctionSetting(UnityPlayerActivity.this, "reyun_events", "");
					TrackingUtils.getInstance().jsonToMap(json);

					DGAdUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							// Real-name setup is posted 100 ms later on the UI thread and skipped
							// once verification has succeeded.
							if (!RealNameUtils.isRealNameSuccess()) {
								RealNameUtils.getInstance().init(UnityPlayerActivity.this);
							}
						}
					},100);

					// Persisted so the collect-info switch is available from shared preferences
					// outside this callback.
					boolean collectInfoOn = AppConfig.getGameFunctionSetting(UnityPlayerActivity.this, "tp_sdk_collect_info_on",false);
					DGAdUtils.getSharedPreferences().edit().putBoolean("tp_sdk_collect_info_on",collectInfoOn).apply();
				}
				if (!Supports.isConfirmPlatform()) {
					// TouTiaoSDKRate defaults to 100.0 when the setting is absent; the choice is
					// made once, even when the config fetch failed.
					float rateFlt = AppConfig.getGameFunctionSetting(DGAdUtils.getActivity(), "TouTiaoSDKRate", 100.0f);
					Supports.setConfirmPlatform(isSuccess, rateFlt);
				}
				if (!mInitedSdk) {
					Supports.confirmPlatform();
					
					loadEcpm();
					showAD(false, false, 0);
				}
			}
		});
		Extension.setListener(new ExtensionListener() {
			@Override
			public void openDownloadUrl(final String pkg, final String name, String url) {

				// An installed package is launched directly; otherwise its APK is queued for
				// download.
				if(FGHelper.getAppIsInstalled(pkg)) {
					PackageManager packageManager = getPackageManager();
					Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);
					startActivity(launchIntent);


				}else
				{
					// The start-of-download toast appears only when SHNotification reports system
					// notifications as off.
					if(!SHNotification.isNotificationSysOn(UnityPlayerActivity.this)) {
						Toast.makeText(ctx, "开始下载" +name +"!", Toast.LENGTH_SHORT).show();
					}
					
						DGApkManager apkManager = DGApkManager.getInstance(UnityPlayerActivity.this);
						// Icon and main activity class are set statically before the download is
						// added.
						DGDownloadManagerEx.setSmallIcon(com.tinypiece.android.common.R.mipmap.app_icon);
						DGDownloadManagerEx.setMainActivityClass(UnityPlayerActivity.class);
						DGDownloadInfo downloadInfo = new DGDownloadInfo(url, name, pkg);
						apkManager.addDownload(downloadInfo, true);
					
				}
			}
		});
	}

	/**
	 * Lets a tester override ecpm and LTV values in UnitySta. Empty fields are skipped; a value
	 * that doesn't parse stops the rest: ecpm "1.5" with LTV "abc" sets ecpm to 1.5, then LTV's
	 * parse throws, the exception is swallowed, and the dialog still closes.
	 */
	private void testDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.test_layout, null);
		builder.setView(view).create();
		EditText ecpmEdit = view.findViewById(R.id.ecpm_editText);
		EditText ltvEdit = view.findViewById(R.id.ltv_editText);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try
				{
				if (!TextUtils.equals(ecpmEdit.getText().toString(), "")) {
					UnitySta.setTestEcpm(Double.parseDouble(ecpmEdit.getText().toString()));
				}
				if (!TextUtils.equals(ltvEdit.getText().toString(), "")) {
					UnitySta.setTestLtv(Double.parseDouble(ltvEdit.getText().toString()));
				}
				}catch(NumberFormatException e)
				{
					
				}
				dialogInterface.dismiss();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}

	private void updateApk()
	{
		// Download records older than 2 days are removed: 2 * 24 * 3600 * 1000 = 172,800,000 ms,
		// which fits in an int.
		DGApkManager.getInstance(this).removeByExpires(2 * 24 * 3600 * 1000);
		// The listener is registered before RemoteConfig.start so the start result is delivered to
		// it.
		RemoteConfig.setListener(new RemoteConfigListener() {
			@Override
			public void onStart(boolean success) {
				if (success) {
					boolean isShow = RemoteConfig.isShow();
					boolean isNeedUpdate = RemoteConfig.needUpdate();
					Log.e(TAG, "isShow" + isShow);
					Log.e(TAG, "needUpdate" + isNeedUpdate);
					// An update prompt starts only when an update is needed, it is either shown or
					// mandatory, and both URL and version are non-empty.
					if (isNeedUpdate) {
						boolean mandatory = RemoteConfig.isMandatory();
						Log.e(TAG, "mandatory" + mandatory);
						if (isShow || mandatory) {
							String url = RemoteConfig.getLastestUrl();
							String version = RemoteConfig.getLastestVersion();

							if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {

								UpdateManager.getInstance(UnityPlayerActivity.this, url
										, version, mandatory, 150).start();
							}
						}
					}
				}
			}
		});
		RemoteConfig.start();
	}

	/**
	 * Mediation callbacks: full-screen ads and dialogs pause the banner, bbanner, native and
	 * exit-dialog overlays, their close resumes them, and each event is reported to Unity through
	 * UnityMessenger.
	 */
	private ADSupportListener mADSupportListener = new ADSupportListener() {
		@Override public void onPauseDialogDidShow()
		{
			pauseADBanner();
			pauseNativeAD();
			pauseBbanner();
			pauseMCAdStickee();
			pauseExitDialog();
		}
		@Override public void onPauseDialogDidClose()
		{
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();
			resumeExitDialog();
			// Closing the pause dialog also reports a native-X dismissal with an empty placement.
			UnityMessenger.onNativeXDismissed("");
		}

		@Override public void onBannerDidLoad(String placement, String token)
		{

		}

        @Override
        public void onBannerDidShow(String placement, String token) {
            UnityMessenger.onBannerShown(placement, token);
        }

		@Override public void onBannerDidClick(String placement, String token)
		{
            UnityMessenger.onBannerClicked(placement, token);
		}

		@Override public void onBbannerDidLoad(String placement, String token)
		{

		}

		@Override public void onBbannerDidShow(String placement, String token)
		{
			UnityMessenger.onBbannerShown(placement, token);
		}

		@Override public void onBbannerDidClick(String placement, String token)
		{
			UnityMessenger.onBbannerClicked(placement, token);
		}

		@Override public void onInterstitialDidLoad(String placement, String token)
		{
            UnityMessenger.onInterstitialLoaded(placement, token);
		}

		@Override public void onInterstitialDidShow(String placement, String token)
		{
            UnityMessenger.onInterstitialShown(placement, token);
		}
		@Override public void onInterstitialDidClick(String placement, String token)
		{
			// A click resumes the overlays and hides the system bars, exactly as a dismissal does.
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			hideSystemUI();
            UnityMessenger.onInterstitialClicked(placement, token);
		}
		@Override public void onInterstitialDidDismiss(String placement, String token)
		{
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			hideSystemUI();
            UnityMessenger.onInterstitialDismissed(placement, token);
			// A reward interstitial pending from setWillShowRewardInterstitial ends here with
			// result 2, and the flag is cleared so a later interstitial doesn't repeat it.
			if (willShowRewardInterstitial) {
				setWillShowRewardInterstitial(false);
				UnityMessenger.videoDismiss(2);
			}
		}

		@Override public void onVideoDidLoad(String placement, String token)
		{
            UnityMessenger.onRewardedVideoLoaded(placement, token);
		}

		@Override public void onVideoDidShow(String placement, String token) {
			// Starts each rewarded show from "not completed", so only a completion within this
			// show counts.
			mRewardedCompletedSuccess = false;
			UnityMessenger.onRewardedVideoShown(placement, token);
		}
		@Override public void onVideoDidClick(String placement, String token) {
			UnityMessenger.onRewardedVideoClicked(placement, token);
		}
		// Trace: show sets false, complete sets true, close sends videoDismiss(1); show then close
		// with no completion sends videoDismiss(0). The flag is reset afterwards either way.
		@Override public void onVideoDidClose(String placement, String token) {
			hideSystemUI();
			setWillShowRewardInterstitial(false);
			UnityMessenger.onRewardedVideoDismissed(placement, token);
			if (mRewardedCompletedSuccess) {
				UnityMessenger.videoDismiss(1);
			}
			else {
				UnityMessenger.videoDismiss(0);
			}
			mRewardedCompletedSuccess = false;
		}
		@Override public void onVideoDidComplete(String placement, String token) {
			mRewardedCompletedSuccess = true;
			UnityMessenger.onRewardedVideoCompleted(placement, token);
		}
		@Override public void onVideoDidFailToPlay(String placement, String token) {
			mRewardedCompletedSuccess = false;
		}

		@Override public void onNativeDidLoad(String placement, String token)
		{
			
		}
		@Override public void onNativeDidShow(String placement, String token)
		{
            UnityMessenger.onNativeAdShown(placement, token);
		}
		@Override public void onNativeDidClick(String placement, String token)
		{
            UnityMessenger.onNativeAdClicked(placement, token);
		}
		@Override public void onAdMediationDidLaunch() {

		}
		@Override public void onExitDialogDidCancel() {
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();
		}
		@Override
		public void tapjoyContentIsReady() {
			UnityMessenger.tapjoyContentIsReady();
		}
		@Override
		public void addTapjoyCurrency(int amount) {
			UnityMessenger.addTapjoyCurrency(amount);
		}
	};


	/**
	 * Game-show callbacks; the More, close-interstitial, start-interstitial and stickee events are
	 * posted with runOnUiThread before reaching UnityMessenger, while the display and click
	 * interstitial events report on the calling thread.
	 */
	private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
		
		@Override
		public void didDisplayMore(final String placement) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.moreDidShow(placement);
				}
			});
		}

		@Override
		public void didClickMore(String placement) {
			
		}

		@Override
		public void didRefreshMore(final long clicks, final long shows) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.moreDidRefresh(clicks, shows);
				}
			});
		}

		@Override
		public void didReciveError(String placement, String error, String message) {
			
		}

		@Override
		public void didDisplayBanner(String placement, FGAppItem item) {
			// Tracking goes to Adjust only when the item carries a non-empty tracker; display uses
			// the impression URL template and click the click template, tagged with the package
			// name, ad type and creative.
			if(item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty())
			{
				UnityAdjust.adjustTrackUrl("https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}", item.adjust_tracker,getPackageName(),"banner", item.adjust_creative);
			}
		}

		@Override
		public void didHideBanner(String placement) {
			
		}

		@Override
		public void didClickBanner(String placement, FGAppItem item) {
			if(item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty())
			{
				UnityAdjust.adjustTrackUrl("https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",item.adjust_tracker,getPackageName(),"banner", item.adjust_creative);
			}
		}

		@Override
		public void didDisplayNative(String placement) {
			
		}

		@Override
		public void didClickNative(String placement) {
			
		}

		@Override
		public void didHideNative(String placement) {
			
		}

		@Override
		public void didDisplayInterstitial(String placement, FGAppItem item) {
			UnityMessenger.interstitialDidShow(placement);
			if(item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty())
			{
				UnityAdjust.adjustTrackUrl("https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}", item.adjust_tracker,getPackageName(),"interstitial", item.adjust_creative);
			}
		}

		@Override
		public void didClickInterstitial(String placement, FGAppItem item) {
			UnityMessenger.interstitialDidClick(placement);
			if(item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty())
			{
				UnityAdjust.adjustTrackUrl("https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",item.adjust_tracker,getPackageName(),"interstitial", item.adjust_creative);
			}
		}

		@Override
		public void didCloseInterstitial() {
			// Mirrors onInterstitialDidDismiss on the UI thread: reports the close with an empty
			// placement and, if a reward interstitial was pending, sends videoDismiss(2) once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.interstitialDidClose("");
					if (willShowRewardInterstitial) {
						setWillShowRewardInterstitial(false);
						UnityMessenger.videoDismiss(2);
					}
				}
			});
		}

		@Override
		public void didDisplayAlert(String placement) {
			
		}

		@Override
		public void didClickAlert(String placement) {
			
		}

		@Override
		public void didCacheAlertData() {
			
		}

		@Override
		public boolean shouldDisplayInterstitial() {
			// The game show is always allowed to display interstitials and More content.
			return true;
		}

		@Override
		public boolean shouldDisplayMore() {
			return true;
		}

        @Override
        public void didDisplayStartInterstitial(String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidShow(adId);
                }
            });
        }

        @Override
        public void didClickStartInterstitial(String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidClick(adId);
                }
            });
        }

        @Override
        public void didDisplayStickee(String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidShow(adId);
                }
            });
        }

        @Override
        public void didClickStickee(String adId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidClick(adId);
                }
            });
        }
	};

	private RelativeLayout getBannerADLayout()
	{
		// Sized 320x50 dp converted to pixels and truncated: at density 2.0 that is 640x100 px.
		if (mADContentLayout == null) {
			mADContentLayout = new RelativeLayout(this);
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			mADContentLayout.setLayoutParams(params);
		}
		return mADContentLayout;
	}
	
	public void hideSystemUI() {
		UISupport.getInstance().hideSystemUI();
	}

	@Override
	public void loadHandlerPostMethod(Runnable runnable) {
		mHandler.post(runnable);
	}

	@Override
	public float showAD(boolean showForceAfter5Game, boolean showForceNew, int delay) {
		// Uses the banner interval from AppConfig with no placement or banner id and returns
		// ADSupport's float result unchanged.
		return showBanner(AppConfig.getHBannerShowTime(), showForceAfter5Game, showForceNew, delay, null, null);
	}

	@Override
	public float showBanner(float interval, boolean showForceAfter5Game, boolean showForceNew, final int delay, String placement, String bannerId) {
		return ADSupport.getInstance(this).showBanner(interval, showForceAfter5Game, showForceNew, delay, placement, bannerId);
	}

	public void pauseADBanner()
	{
		ADSupport.getInstance(this).pauseADBanner();
	}
	public void resumeADBanner()
	{
		ADSupport.getInstance(this).resumeADBanner();
	}

	protected void delayedShowNormalAlert(float delayTime) {
	}

    // Quit Unity
    @Override protected void onDestroy ()
    {
		// SDKs are shut down and ADSupport destroyed before the Unity player; after
		// super.onDestroy the process is ended with System.exit, so no later cleanup runs.
		TrackingUtils.exitApp();
		RealNameUtils.getInstance().exitGame();

		MobclickAgent.onKillProcess(this);

		SplashActivity.finishActivity();

		ADSupport.getInstance(this).onDestroy();

        mUnityPlayer.destroy();
        super.onDestroy();
		System.exit(0);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Calling onWindowFocusChanged(true) forwards focus to the Unity player and hides the
		// system bars without waiting for a real focus event.
		onWindowFocusChanged(true);
		UnityIap.getInstance().onStart();
		hideSystemUI();
		ADSupport.getInstance(this).onStart();
	}
	
	@Override
	public void onUnityPlayerUnloaded() {
		// When Unity unloads, the task goes to the background instead of the activity finishing.
		moveTaskToBack(true);
	}
	
	@Override
	public void onUnityPlayerQuitted() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * setIntent makes later getIntent calls return the new intent before it reaches the Unity
	 * player and ADSupport.
	 */
	@Override protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
		ADSupport.getInstance(this).onNewIntent(intent);
	}

    // Pause Unity
    @Override protected void onPause()
    {
		super.onPause();
        mUnityPlayer.pause();
		MobclickAgent.onPause(this);

		ADSupport.getInstance(this).onPause();
		// Marks ADSupport suspended and lets SHNotification notifications show while the game is
		// in the background; onResume turns them off again.
		ADSupport.getInstance(this).setSuspend(true);
		MeltenoGameShow.onPause();
		UnityIap.getInstance().onPause();
		SHNotification.switchNotification(true);
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
		// On every return to the foreground, DGApkManager's removePackage runs before analytics
		// and ads resume.
		DGApkManager.getInstance(this).removePackage();
		MobclickAgent.onResume(this);

		hideSystemUI();
		ADSupport.getInstance(this).onResume();
		MeltenoGameShow.onResume();
		UnityIap.getInstance().onResume();
		SHNotification.switchNotification(false);
    }

	@Override
	protected void onStop() {
		super.onStop();
		UnityIap.getInstance().onStop();
		ADSupport.getInstance(this).onStop();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical trim level is passed to Unity as low memory; other levels just
		// reach the superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}
	
	@Override
	public void onBackPressed() {
		// ADSupport gets the back key first and consumes it when it returns true.
		if (ADSupport.getInstance(this).onBackPressed())
		{
			return;
		}
		
		// instead of calling UnityPlayerActivity.onBackPressed we just ignore the back button event
		loadHandlerPostMethod(new Runnable() {
			@Override
			public void run() {
				// Posted through mHandler rather than run inline; _onBackPressed has no body here,
				// so a subclass override decides what back does.
				_onBackPressed();
			}
		});
	}
	
	/**
	 * Hook for subclasses; returns the arguments unchanged, possibly null when the intent has no
	 * "unity" extra.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine) {
		return cmdLine;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		ADSupport.getInstance(this).onRestart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		
		if (hasFocus) {
			hideSystemUI();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity; other keys pass through super and reach
		// onKeyDown or onKeyUp, which inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	/*API12*/public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The UnityFB handler sees the result first, then the superclass, then ADSupport.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void pauseMCAdStickee()
	{
	}
	@Override
	public void resumeMCAdStickee()
	{
	}

	@Override
	public void setIsPlayingMiniGame(boolean isPlayingMiniGame) {
	}

	public boolean showGameInterstitialAd(String interstitialId, String placement){
		Log.e("GlobalApplication", "placement=" + placement);
		return ADSupport.getInstance(this).showGameInterstitialAd(interstitialId, placement);
	}
	public boolean isGameInterstitialAdReady(String placement){
		return ADSupport.getInstance(this).isGameInterstitialAdReady(placement);
	}

	public boolean showAdWithPlatforms(String interstitialId, String placement, long timeoutInMilliSec){
		return ADSupport.getInstance(this).showAdWithPlatforms(interstitialId, placement, timeoutInMilliSec);
	}
	
	public boolean hasAdWithPlatforms(String interstitialId, long timeoutInMilliSec){
		return ADSupport.getInstance(this).hasAdWithPlatforms(interstitialId, timeoutInMilliSec);
	}

	public boolean showGameRewardedInterstitialAd() {
		return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
	}

	public boolean isGameRewardedInterstitialAdReady() {
		return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
	}

	@Override
	public boolean isRewardVideoReady() {
		if (ADSupport.getInstance(this).isRewardVideoReady()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void showRewardVideo() {
		// Does nothing when no video is ready, and the caller gets no result, so check
		// isRewardVideoReady first.
		if (ADSupport.getInstance(this).isRewardVideoReady()) {
			ADSupport.getInstance(this).showRewardVideo();
		}
	}

	public void setRewardVideoToken(String token) {
		mVideoToken = token;
		ADSupport.getInstance(this).setRewardedVideoToken(token);
	}

	public void setWillShowRewardInterstitial(boolean willShow) {
		willShowRewardInterstitial = willShow;
	}

	public void setWillPausingAllAdsOnNativeShow() {
		mWillPausingAllAdsOnNativeShow = true;
	}

	public boolean hasNativeAd() {
		return ADSupport.getInstance(this).hasNativeAd();
	}

	public boolean hasAdMobNativeAd() {
		return ADSupport.getInstance(this).hasAdmobNativeAd();
	}

	public void setNativeAdRect(final float x, final float y, final float w, final float h) {
		// Always passes true as the final flag to ADSupport.setNativeAdRect.
		ADSupport.getInstance(this).setNativeAdRect(x, y, w, h, true);
	}
	
	/**
	 * Shows the native ad, then pauses the banner and bbanner; pauseMCAdStickee runs only if
	 * setWillPausingAllAdsOnNativeShow was called since the last show.
	 */
	public void showNativeAD(final String id, final String placementId) {
		ADSupport.getInstance(this).showNativeAd(placementId, id);
		pauseADBanner();
		pauseBbanner();
		if (mWillPausingAllAdsOnNativeShow) {
			pauseMCAdStickee();
			mWillPausingAllAdsOnNativeShow = false;
		}
	}

	public void showNativeAD(final String id, final float x, final float y, final float w, final float h, final String placementId) {
		// The rect is set before showing, so this overload acts like setNativeAdRect followed by
		// the other showNativeAD.
		ADSupport.getInstance(this).setNativeAdRect(x, y, w, h, true);
		ADSupport.getInstance(this).showNativeAd(placementId, id);
		pauseADBanner();
		pauseBbanner();
		if (mWillPausingAllAdsOnNativeShow) {
			pauseMCAdStickee();
			mWillPausingAllAdsOnNativeShow = false;
		}
	}

	public void hideNativeAD(final boolean showExitDialog) {
		// Reverses showNativeAD: after hiding, the banner, bbanner and sticker overlays resume
		// unconditionally.
		ADSupport.getInstance(this).hideNativeAd(showExitDialog);
		resumeADBanner();
		resumeBbanner();
		resumeMCAdStickee();
	}
	
	public void doPresentAnimation(NativeHelper.NativeAnimation animationType, long totalTime) {
		ADSupport.getInstance(this).doPresentAnimation(animationType, totalTime);
	}

	public void pauseNativeAD() {
		ADSupport.getInstance(this).pauseNativeAd();
	}
	public void resumeNativeAD(){
		ADSupport.getInstance(this).resumeNativeAd();
	}

	@Override
	public void resumeNativeAD(String placement) {
		ADSupport.getInstance(this).resumeNativeAd(placement);
	}

	public void pauseExitDialog()
	{
		ADSupport.getInstance(this).pauseExitDialog();
	}
	public void resumeExitDialog()
	{
		ADSupport.getInstance(this).resumeExitDialog();
	}

	public boolean hasTapjoyRewards() {
		return ADSupport.getInstance(this).hasTapjoyRewards();
	}

	public void showTapjoyRewards() {
		ADSupport.getInstance(this).showTapjoyRewards();
	}

	@Override
	public void loadEcpm() {
		// Early return makes this one-shot, whether reached from the app-config callback or from
		// the game.
		if (mInitedSdk) return;

		mInitedSdk = true;
		// The remote-config listener is set before ADSupport.loadEcpm so reads during loading
		// resolve to AppConfig game-function settings.
		DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
			@Override
			public boolean getBoolForKey(String key, boolean defaultValue) {
				return AppConfig.getGameFunctionSettingBool(key, defaultValue);
			}

			@Override
			public int getIntForKey(String key, int defaultValue) {
				// Ints and doubles go through float: 3.9 becomes 3, and 0.1 comes back as
				// 0.10000000149011612.
				return (int)AppConfig.getGameFunctionSettingFloat(key, defaultValue);
			}

			@Override
			public double getDoubleForKey(String key, double defaultValue) {
				return (double)AppConfig.getGameFunctionSettingFloat(key, (float) defaultValue);
			}

			@Override
			public String getStringForKey(String key, String defaultValue) {
				return AppConfig.getGameFunctionSettingString(key, defaultValue);
			}
		});

		ADSupport.getInstance(this).loadEcpm();
	}

	@Override
	public void onIabPurchaseFinished(String productId) {
		// After a no-ads purchase the banner logic runs again, a visible bbanner is hidden with
		// randomPos true, which also clears mBbannerToken, and mediation switches to its no-ad
		// default.
		if (UnityIap.isIAPNoAD()) {
			showAD(false, false, 0);
			if (mBbannerToken != null) {
				hideBbanner(mBbannerToken, true);
			}
			DGAdMediationManager.getInstance().setNoAdDefault();
		}
	}

	@Override
	public boolean hasBbanner(String placement) {
		return ADSupport.getInstance(this).hasBbanner(placement);
	}

	@Override
	public void showBbanner(String placement, String token, Rect position, boolean useCache) {
		// The token is recorded before showing so onIabPurchaseFinished can hide this bbanner
		// later.
		mBbannerToken = token;
		ADSupport.getInstance(this).showBbanner(placement, token, position, useCache);
	}

	@Override
	public void hideBbanner(String token, boolean randomPos) {
		// Only a hide with randomPos true forgets the stored token.
		if (randomPos) {
			mBbannerToken = null;
		}
		ADSupport.getInstance(this).hideBbanner(token, randomPos);
	}

	@Override
	public void resumeBbanner(String placement, String token) {
		ADSupport.getInstance(this).resumeBbanner(placement, token);
	}

	public void pauseBbanner() {
		ADSupport.getInstance(this).pauseBbanner();
	}

	public void resumeBbanner() {
		ADSupport.getInstance(this).resumeBbanner();
	}

	public void loadAD() {
	}

	@Override
	public void setADLayoutUp(boolean up) {
	}

	@Override
	public void saveAssetsFileToSD(String fileName) {
	}

	public void showChartboost(String placement) {
	}

	@Override
	public void startGAIScreenForApp(String screenName) {
	}

	@Override
	public boolean isAndroid() {
		return true;
	}

	@Override
	public boolean isAmazon() {
		return false;
	}

	@Override
	public int getPlatform() {
		return 2;
	}

	@Override
	public void showExitConfirmDlg() {
		// Positive button reports the quit to Unity through UnityMessenger; cancel has a null
		// listener, so it just closes the dialog.
		new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
				.setTitle(com.qq.e.R.string.app_name)
				.setMessage(R.string.dlg_exit_title)
				.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityMessenger.onAppQuit();
					}
				}).setNegativeButton(R.string.dlg_cancel, null).show();
	}

	@Override
	public boolean hasMeltenoInterstitial() {
		return ADSupport.getInstance(this).hasMeltenoInterstitial();
	}

	@Override
	public void showMeltenoInterstitial(final String placement) {
		ADSupport.getInstance(this).showMeltenoInterstitial(placement);
	}

	@Override
	public void initSdk() {

	}
	@Override
	public boolean hasNativeAdX() {
		return ADSupport.getInstance(this).hasNativeAdX();
	}

	@Override
	public void showNativeAdX(String token, String placement, int rule) {
		// Every banner-type overlay is paused before the native X ad is shown.
		pauseADBanner();
		pauseNativeAD();
		pauseBbanner();
		pauseMCAdStickee();

		ADSupport.getInstance(this).showNativeAdX(token, placement, rule);
	}

	@Override
	public void onCloudAuth(String json) {
		// Cloud callbacks pass their JSON strings to Unity unchanged.
		UnityMessenger.onCloudAuth(json);
	}

	@Override
	public void onCloudPullData(String json) {
		UnityMessenger.onCloudPullData(json);
	}

	@Override
	public void onCloudPushData(String json) {
		UnityMessenger.onCloudPushData(json);
	}

	@Override
	public void onCloudPullDeviceData(String json) {
		UnityMessenger.onCloudPullDeviceData(json);
	}

	@Override
	public void onCloudPushDeviceData(String json) {
		UnityMessenger.onCloudPushDeviceData(json);
	}

	@Override
	public void onNetworkInfo(String info) {
		UnityMessenger.onNetworkInfo(info);
	}

	@Override
	public void onIP(String ip, String country, boolean adResult) {
        // An empty country skips setting the country codes, but auto-tracking is enabled in every
        // case.
        if (!TextUtils.isEmpty(country)) {
			DGAdUtils.setCountryCode(country);
			UnitySta.setCountryCode(country);
			JSONObject json = new JSONObject();
			try {
				json.put("country_code", country);
			} catch (JSONException e) {
			}
			TA._setSuperProperties(json);
		}
		TA.enableAutoTrack();
	}

	@Override
	public String getAdjustId() {
		// Adjust has no id until it has one assigned, so null is returned to the caller as an
		// empty string.
		String adid = Adjust.getAdid();
		return adid != null ? adid : "";
	}

	@Override
	public void runOnGameThread(Runnable runnable) {
		// Runnables meant for the game are handed to FGHelper.runOnUIThread.
		FGHelper.runOnUIThread(runnable);
	}

	public void _onBackPressed() {
	}

	/////////////////////////////////闪屏最小化代码//////////////////////////////////////////////////
	private void initSplashMinWindowData() {
		// Called once from onCreate.
		addSplashMinWindowView();
	}

	/**
	 * 显示闪屏最小化窗口
	 */
	private void addSplashMinWindowView() {
		// The splash ad is read before the window is shown, so animationEnd removes the view only
		// when an ad existed at this point; SplashActivity is finished in both cases.
		SplashMinWindowManager splashMinWindowManager = SplashMinWindowManager.getInstance();
		final GMSplashAd splashAd = splashMinWindowManager.getSplashAd();
		ViewGroup contentView = findViewById(android.R.id.content);
		// The callback is set before showMinWindowInTwoActivity so the end of an animation started
		// by that call is caught.
		splashMinWindowManager.setAnimationCallBack(new SplashMinWindowManager.AnimationCallBack()
		{
			@Override
			public void animationStart(int animationTime) {
			}

			@Override
			public void animationEnd() {
				DGAdUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (splashAd != null) {
							if (mSplashView != null) {
								mSplashView.setVisibility(View.GONE);
								UIUtils.removeFromParent(mSplashView);
								mSplashView = null;
							}
							SplashMinWindowManager.getInstance().clearSplashStaticData();
						}

						SplashActivity.finishActivity();
					}
				});
			}
		});
		mSplashView = splashMinWindowManager.showMinWindowInTwoActivity((ViewGroup) this.getWindow().getDecorView(), contentView);
		// A null view means there is no mini window to show, so static splash data is cleared and
		// SplashActivity is finished now instead of after an animation.
		if (mSplashView == null) {
			// 没有可显示的闪屏窗口时，直接清理并结束闪屏页
			SplashMinWindowManager.getInstance().clearSplashStaticData();
			SplashActivity.finishActivity();
		}
	}
}
