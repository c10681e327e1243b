/*
 * Connects the game to the Tracking SDK and keeps its own counters in UserPrefs. init registers
 * activity lifecycle callbacks and turns the remote "reyun_events" config into trackingEventMap.
 * Only when the manifest key and channel are present does it start the SDK, set isInit and fill
 * the ad thresholds; five seconds later it reports login, flushes queued events and asks for
 * attribution over HTTP. Each ad shown adds to the stored revenue and count, and each crossed
 * threshold becomes a queued event, which sendEventToTracking maps to SDK event names. Foreground
 * time is banked when the app goes to the background and reported through setAppDuration.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingUtils {
	/**
	 * Created on the first call to getInstance; the synchronized getter stops two threads from
	 * each creating one.
	 */
	private static TrackingUtils mInstance;
	/**
	 * Set true by init once the SDK is started, or by setIsInit, and cleared by exitSdk; most
	 * reporting methods return at once while it is false.
	 */
	public static boolean isInit = false; // 热云SDK是否初始化

	private static int startDays = 0;
	/**
	 * Stored revenue total: setAdShow adds price / 100F for each ad shown, e.g. a price of 250
	 * adds 2.5.
	 */
	private static String TOTAL_INCOME = "NEW_TOTAL_INCOME"; // 当前新游戲的总收益
	private static String TOTAL_AD_COUNT = "NEW_TOTAL_AD_COUNT"; // 当前新游戲的广告展示数
	/**
	 * Milliseconds of foreground time that were banked when the app went to the background and
	 * have not been reported yet.
	 */
	private static String TOTAL_TIME = "NEW_TOTAL_TIME"; //当前新游戲总时长

	/**
	 * These lists stay null until init passes its checks, and each play* method returns early
	 * while its list is null.
	 */
	private List<Integer> adCountsIn24HList; //发送首登日24小时内广告展示次数事件的列表
	private List<Integer> adIncomeIn24AndAdCount10HList; //发送首登日获得的广告成本达A 并且广告展示次数达10次的事件的列表
	private List<Integer> adIncomeIn3DList; // 发送3日广告成本达到多少元的事件列表
	private List<Integer> adCount2dPlayList; //发送2天广告展示次数的事件列表
	/**
	 * Prefix for the day-0 flag of each threshold, e.g. "IS_NEED_SEND_Count_2_DAY_5" after exactly
	 * 5 full-screen ads.
	 */
	private static String IS_NEED_SEND_Count_2_DAY = "IS_NEED_SEND_Count_2_DAY_"; // 日志记录是否需要发2天事件

	/**
	 * These are manifest metadata names passed to DGAdUtils.getMetaData, not the key and channel
	 * themselves.
	 */
	private String app_key = "TRACKING_APPKEY";
	private String app_channel = "TRACKING_CHANNEL";

	//进出后台相关
	private static boolean isStop = true;
	/**
	 * startTime marks the start of the current foreground span; totalTime is scratch space for the
	 * banking done in onActivityStopped.
	 */
	private static long startTime, totalTime;
	/**
	 * Holds started activities so that a stop only lowers nActivity for an activity that was
	 * recorded as started.
	 */
	private final LinkedList<Activity> mActivityLists = new LinkedList<>();
	private static int nActivity = 0;

	//事件相关
	private final String stayEventsKey = "stay_events";
	/**
	 * Maps a queued event name to a list of {"event": SDK event name, "rate": percent}; stays null
	 * until jsonToMap parses valid config.
	 */
	HashMap<String, ArrayList<JSONObject>> trackingEventMap = null;

	//渠道归因监听
	public static AttributionListener attributionsListener = null;

	public static LoginSuccessBusinessListener sListener; // 登录回调
	private String appKey; // 热云后台APPKEY，用于渠道归因
	private Context mContext;

	//渠道归因的
	String imei = "";
	/**
	 * Set through setOaid; on Android 10 and above, getAndSendAttribution falls back to the
	 * Android ID when it is empty.
	 */
	String oaid = "";

	public static synchronized TrackingUtils getInstance() {
		if (mInstance == null) {
			mInstance = new TrackingUtils();
		}
		return mInstance;
	}

	public void setIsInit(boolean isInit) {
		TrackingUtils.isInit = isInit;
	}

	public void init(Application application) {
		registerActivityLifecycle(application);
		// The event mapping is built before the isInit checks, so it exists even when the SDK is
		// never started.
		String reyunEvents = AppConfig.getGameFunctionSetting(application, "reyun_events", "");
		jsonToMap(reyunEvents);
		mContext = application;
		// 渠道归因
		appKey = DGAdUtils.getMetaData(application.getApplicationContext(), app_key);
		String channel = DGAdUtils.getMetaData(application.getApplicationContext(), app_channel);

		// The early returns come after the lifecycle callbacks, mContext and appKey are set up, so
		// those stay in place even when the SDK is not started.
		if (isInit || TextUtils.isEmpty(appKey)) {
			return;
		}
		if (application.getApplicationContext() == null) {
			return;
		}
		if (TextUtils.isEmpty(channel)) {
			return;
		}

		InitParameters initParameters = new InitParameters();
		initParameters.appKey = appKey;
		initParameters.channelId = channel;
		Tracking.initWithKeyAndChannelId(application, initParameters);
		Tracking.setDebugMode(DDJni.isTestOn("debug"));

		isInit = true; // 标记热云SDK初始化完成
		adCountsIn24HList = Arrays.asList(10, 15, 20);
		// In test mode each income threshold is one tenth of the normal value, e.g. 50 instead of
		// 500.
		adIncomeIn24AndAdCount10HList = Arrays.asList(DDJni.isTestOn("") ? 50 : 500);
		adIncomeIn3DList = Arrays.asList(DDJni.isTestOn("") ? 60 : 600, (DDJni.isTestOn("") ? 80 : 800), (DDJni.isTestOn("") ? 100 : 1000), (DDJni.isTestOn("") ? 120 : 1200));
		adCount2dPlayList = Arrays.asList(5, 10);
		startTime = System.currentTimeMillis();
		//有未上报的总时长则先发送
		if (UserPrefs.getLongForKey(TOTAL_TIME, 0) > 0) {
			setAppDuration();
		}
		startDays = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
		if (DDJni.isTestOn("")) {
			Log.e("TrackingUtils", "当前登录天数:" + startDays);
			Log.e("TrackingUtils", "距离激活时间的天数:" + UnitySta.getAppOpenDays());
			Log.e("TrackingUtils", "当前收入(ltv):" + UserPrefs.getFloatForKey(TOTAL_INCOME, 0));
			Log.e("TrackingUtils", "当前展示广告数:" + UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0));
		}
		DGAdUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (RealNameUtils.isConsent()) {
					setLoginSuccessBusiness();
				}
				if (isRegister) {
					setRegisterWithAccountID();
				}
				// On day 1 this call sends the flags saved on day 0 even when no new ad is shown.
				playADCountIn24HAnd2DayEvent(adCount2dPlayList, "xa12xa");
				sendEventToTracking();

				// 获取渠道归因
				getAndSendAttribution();
			}
		}, 5000);
	}

	// ============================ 渠道归因相关 =========================

	public String getAndroidId(Context context) {
		// Returns "" when the settings lookup throws.
		String android_id = "";
		try {
			android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return android_id;
	}
	

	public static void setAttributionListener(AttributionListener listener) {
		attributionsListener = listener;
	}
	
	public void setOaid(String oaid) {
		this.oaid = oaid;
	}
	private void getAndSendAttribution() {
		
		// Any non-empty cached result under "track_attr_result" skips the query.
		String cacheResult = UserPrefs.getStringForKey("track_attr_result", "");
		if (!TextUtils.isEmpty(cacheResult)) {
			return;
		}

		// Below Android 10 it sends the IMEI, or the Android ID when that is empty, with an empty
		// oaid; from Android 10 on, imei keeps its current value and an empty oaid is replaced by
		// the Android ID.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			imei = FGHelper.getIMEI(DGAdUtils.getContext());
			oaid = "";
			if (TextUtils.isEmpty(imei)) {
				imei = getAndroidId(mContext);
			}
		} else {
			if (TextUtils.isEmpty(oaid)) {
				oaid = getAndroidId(mContext);
			}
		}

		String url = "https://uri6.com//tkio/attributionquery";
		String params = "appkey=" + appKey + "&imei=" + imei.toUpperCase() + "&oaid=" + oaid.toUpperCase() + "&os=android";
		url = url + "?" + params;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.get()
				.build();
		// OkHttp calls this on its own background thread, so attributionsListener is also called
		// off the UI thread; failures are ignored.
		Callback callback = new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int code = response.code();
				if (code != 200) {
					response.close();
					return;
				}
				try {
					ResponseBody body = response.body();
					JSONObject resp = new JSONObject(body.string());
					TrackingAttribution attr = TrackingAttribution.fromJson(resp.optJSONObject("info"));
					// The listener hears only a result of "organic" or "non_organic"; parse errors
					// are logged and dropped.
					if (attr != null && ((attr.result.equals("organic") || attr.result.equals("non_organic"))) && attributionsListener != null) {
						attributionsListener.onGetAttributionSuccess(attr);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		client.newCall(request).enqueue(callback);
	}

	// ---------------- 广告展示相关 ------------------

	public void setAdShow(ADSupport.AdInfo info) {
		if (!isInit) {
			return;
		}
		Tracking.setAdShow(info.getPlatform(), info.getUnitId(), "1");

		// Every ad is also reported as a payment and adds to the revenue total, but only
		// full-screen ads raise the impression count.
		setOrder(info);
		//在游戏中观看广告 记录累计广告收入（arppu)
		float totalAdIncome = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
		totalAdIncome += (float) info.getPrice() / 100F;
		UserPrefs.setFloatForKey(TOTAL_INCOME, totalAdIncome);
		//全屏广告才记录广告累计展示次数
		if (info.isFullScreenAd()) {
			// Example: the 10th full-screen ad on day 0 stores 10, and playADCountsIn24HEvent then
			// queues "xa10".
			int adCount = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
			UserPrefs.setIntegerForKey(TOTAL_AD_COUNT, ++adCount);//记录广告数量
			//判断本次的广告数量是否满足事件需求，满足则发送 【首登日24小时内广告展示10，15，20次】
			playADCountsIn24HEvent(adCountsIn24HList, "xa");
			//判断 & 发送 【2日内广告展示次数达5和10次】
			playADCountIn24HAnd2DayEvent(adCount2dPlayList, "xa12xa");
			//判断 & 发送 【首登日获得的广告成本达A 并且广告展示次数达10次】
			playADIncomeIn24HAndAdCount10Event(adIncomeIn24AndAdCount10HList, "xla500_", 10);

		}
		//判断 & 发送 【3日广告成本达到多少元】
		playADIncomeIn3DEvent(adIncomeIn3DList, "d3l");
		if (DDJni.isTestOn("")) {
			Log.e("TrackingUtils", "当前登录天数:" + Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()));
			Log.e("TrackingUtils", "距离激活时间的天数:" + UnitySta.getAppOpenDays());
			Log.e("TrackingUtils", "当前收入(ltv):" + UserPrefs.getFloatForKey(TOTAL_INCOME, 0));
			Log.e("TrackingUtils", "当前展示广告数:" + UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0));
		}
	}

	/**
	 * 首日达到的展示次数在第二天发送
	 */
	private void playADCountIn24HAnd2DayEvent(List<Integer> playADCount2day, String eventName) {
		if (playADCount2day == null) {
			return;
		}
		int startDays = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
		if (startDays >= 2) {
			return;
		}
		//如果最后一项已经记录，则不再继续
		if (UserPrefs.getBoolForKey(eventName + playADCount2day.get(playADCount2day.size() - 1),
				false)) {
			return;
		}
		int adCount = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
		int distanceDays = UnitySta.getAppOpenDays();
		// Equality works because the count rises by one per full-screen ad, so each threshold is
		// hit once.
		if (distanceDays == 0 && playADCount2day.contains(adCount)) {
			UserPrefs.setBoolForKey(IS_NEED_SEND_Count_2_DAY + adCount, true);
		}
		if (distanceDays == 1) {
			for (int i = 0; i < playADCount2day.size(); i++) {
				if (UserPrefs.getBoolForKey(IS_NEED_SEND_Count_2_DAY + "" + playADCount2day.get(i),
						false) && !UserPrefs.getBoolForKey(eventName + "" + playADCount2day.get(i),
						false)) {
					setEvent(eventName + "" + playADCount2day.get(i), null, false);
					UserPrefs.setBoolForKey(eventName + "" + playADCount2day.get(i), true);
				}
			}
		}
	}

	//已经判断了只发送当天、后面没有的情况
	private void playADCountsIn24HEvent(List<Integer> playADCountIn24H, String eventName) {
		if (playADCountIn24H == null) {
			return;
		}
		int distanceDays = UnitySta.getAppOpenDays();
		if (distanceDays >= 1) {
			return;
		}
		//如果最后一项已经记录，则不再继续
		if (UserPrefs.getBoolForKey(eventName + playADCountIn24H.get(playADCountIn24H.size() - 1),
				false)) {
			return;
		}
		int adCount = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
		for (int i = 0; i < playADCountIn24H.size(); i++) {
			if (adCount == playADCountIn24H.get(i)
					&& !UserPrefs.getBoolForKey(eventName + "" + playADCountIn24H.get(i), false)) {
				setEvent(eventName + adCount, null, false);
				UserPrefs.setBoolForKey(eventName + "" + playADCountIn24H.get(i), true);
			}
		}
	}

	//只发送当天、后面没有的情况
	private void playADIncomeIn24HAndAdCount10Event(List<Integer> playADCountIn24H, String eventName,
	                                                int adCount10) {
		if (playADCountIn24H == null) {
			return;
		}
		int distanceDays = UnitySta.getAppOpenDays();
		if (distanceDays >= 1) {
			return;
		}
		if (UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0) < adCount10) {
			return;
		}
		//如果最后一项已经记录，则不再继续
		if (UserPrefs.getBoolForKey(eventName + playADCountIn24H.get(playADCountIn24H.size() - 1),
				false)) {
			return;
		}
		float income = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
		for (int i = 0; i < playADCountIn24H.size(); i++) {
			if (!UserPrefs.getBoolForKey(eventName + "" + playADCountIn24H.get(i),
					false) && income >= playADCountIn24H.get(i)) {
				setEvent(eventName + adCount10, null, false);
				UserPrefs.setBoolForKey(eventName + "" + playADCountIn24H.get(i), true);
			}
		}
	}

	// 测试环境下事件名末尾多加一个"0"
	private void playADIncomeIn3DEvent(List<Integer> playADIncomeIn3D, String eventName) {
		if (playADIncomeIn3D == null) {
			return;
		}
		int distanceDays = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
		if (distanceDays >= 3) {
			return;
		}
		float adIncome = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
		for (int i = 0; i < playADIncomeIn3D.size(); i++) {
			if (!UserPrefs.getBoolForKey(eventName + "" + playADIncomeIn3D.get(i), false) && adIncome >= playADIncomeIn3D.get(i)) {
				if (DDJni.isTestOn("")) {
					setEvent(eventName + playADIncomeIn3D.get(i) + "0", null, false);
				} else {
					setEvent(eventName + playADIncomeIn3D.get(i), null, false);
				}
				UserPrefs.setBoolForKey(eventName + "" + playADIncomeIn3D.get(i), true);
			}
		}
	}

	// ------------------ 需要触发热云的事件 start -------------------
	public static void setEvent(String eventName,String eventValue) { //游戏中需要添加的主动触发事件
		// Game-side entry point that goes through the singleton and is never treated as an adjust
		// event.
		TrackingUtils.getInstance().setEvent(eventName,eventValue,false);
	}

	/**
	 * Always saves the event into the stayed JSON object first, so events raised before the SDK
	 * starts are sent by a later flush. The same name saved twice keeps only the latest value, and
	 * isAdjust is only logged.
	 */
	public void setEvent(String eventName,String eventValue,boolean isAdjust) {
		if (DDJni.isTestOn("")) {
			Log.e("TrackingUtils", "接收到事件:" + eventName + " 是否adjust事件:" + (isAdjust ? "是" : "否"));
		}
		String stayEvents = UserPrefs.getStringForKey(stayEventsKey, "");
		JSONObject object;
		try {
			if (TextUtils.isEmpty(stayEvents)) {
				object = new JSONObject();
			} else {
				object = new JSONObject(stayEvents);
			}
			object.put(eventName, TextUtils.isEmpty(eventValue) ? "" : eventValue);
			UserPrefs.setStringForKey(stayEventsKey, object.toString());
			if (DDJni.isTestOn("")) {
				Log.e("TrackingUtils", "保存未发送事件:" + object.toString());
			}

		} catch (Exception e) {
			Log.e("TrackingUtils", "Exception:" + e.toString());
		}

		if (!isInit) {
			return;
		}
		sendEventToTracking();
	}

	/**
	 * Sends nothing, and keeps the queue, while the mapping is null.
	 */
	public void sendEventToTracking() {
		if (trackingEventMap == null) {
			return;
		}
		String stayEvents = UserPrefs.getStringForKey(stayEventsKey, "");
		if (TextUtils.isEmpty(stayEvents)) {
			if (DDJni.isTestOn("")) {
				Log.e("TrackingUtils", "事件列表为空");
			}
			return;
		}
		JSONObject stayEventsObj;
		try {
			stayEventsObj = new JSONObject(stayEvents);
			Iterator<String> keys = stayEventsObj.keys();
			while (keys.hasNext()) {
				String event = keys.next();
				// Cast is safe for entries written by setEvent, which always stores a string.
				String value = (String) stayEventsObj.get(event);

				ArrayList<JSONObject> eventList = trackingEventMap.get(event);
				if (eventList == null || eventList.size() <= 0) {
					if (DDJni.isTestOn("")) {
						Log.e("TrackingUtils", "不需要发送的事件名:" + event);
					}
					continue;
				}

				for (int i = 0; i < eventList.size(); i++) {
					JSONObject eventObj = eventList.get(i);
					String eventName = eventObj.optString("event");
					if (TextUtils.isEmpty(eventName)) {
						if (DDJni.isTestOn("")) {
							Log.e("TrackingUtils", "不需要发送的事件名:" + event);
						}
						continue;
					}

					// A rate of 100 skips the random draw, so randomNum stays 0 and the event
					// always passes; a rate of 30 passes when the draw in 0..99 is below 30, about
					// 30% of the time.
					long rate = eventObj.optLong("rate", 100);
					int randomNum = 0;
					if (rate != 100) {
						randomNum = new Random().nextInt(100);
					}
					if (DDJni.isTestOn("")) {
						Log.e("TrackingUtils", "需要发送的事件名:" + event
								+ (rate == 100 ? "" : "_kl" + rate));
						if (rate != 100) {
							Log.e("TrackingUtils", "生成的随机数:" + randomNum);
						}
					}
					if (rate > randomNum) {
						HashMap<String, Object> extra = new HashMap<>();
						try {
							// Values of two characters or fewer, such as "" or "{}", give empty
							// extras; a value that is not valid JSON also leaves extras empty.
							if (value != null && value.length() > 2) {
								JSONObject extraObj = new JSONObject(value);
								extra = (HashMap<String, Object>) DGAdUtils.jsonToMap(extraObj);
							}
						} catch (JSONException e) {
						}
						// Only mapped names starting with "event_" reach the SDK; other mapped
						// names are passed over.
						if (eventName.startsWith("event_")) {
							if (DDJni.isTestOn("")) {
								Log.e("TrackingUtils", "发送的事件名对应的热云事件:" + eventName);
							}
							Tracking.setEvent(eventName, extra);
						}
					}
				}
			}
			// The whole queue is cleared after a full pass, so queued names with no mapping are
			// dropped; an exception before this line leaves the queue in place.
			UserPrefs.setStringForKey(stayEventsKey, "");

		} catch (Exception ignored) {
		}
	}

	// ------------------ 需要触发热云的事件-end -------------------


	// ------------------ 热云订单统计 start -------------------
	public static void setOrder(ADSupport.AdInfo info) {
		// A new random UUID per ad serves as the order id, and the call is skipped unless the
		// derived price is above zero.
		String orderId = UUID.randomUUID().toString();
		double orderPrice = info.getPrice() / 100;
		if (!TextUtils.isEmpty(orderId) && orderPrice > 0.0d) {
			Tracking.setPayment(orderId, "alipay", info.getCurrency(), (float) orderPrice);
		}
	}
	// ------------------ 热云订单统计 end -------------------


	// -------------------统计用户总在线时长.start-----------------------------
	public static void setAppDuration() {
		if (!isInit) {
			return;
		}
		long nowTime = System.currentTimeMillis();
		long duration = UserPrefs.getLongForKey(TOTAL_TIME, 0);
		// This adds the foreground time since the last resume, unless the last stop already banked
		// it, to any time banked while backgrounded, then resets the bank.
		if (!isStop) {
			duration += (nowTime - startTime);
		}
		// The stored total is reset to 0 afterwards even when nothing was reported.
		if (duration > 0) {
			Tracking.setAppDuration(duration);
		}
		UserPrefs.setLongForKey(TOTAL_TIME, 0);
	}
	// -------------------统计用户总在线时长.end------------------------------

	public void jsonToMap(String jsonStr) {
		String key;
		Object jobj;
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			return;
		}
		if (json == JSONObject.NULL) {
			return;
		}
		trackingEventMap = new HashMap<String, ArrayList<JSONObject>>();
		Iterator<String> jiter = json.keys();
		while (jiter.hasNext()) {
			try {
				key = jiter.next();
				jobj = json.get(key);
				if (jobj instanceof JSONObject) {
					String event = ((JSONObject) jobj).optString("event");
					if (TextUtils.isEmpty(event) || TextUtils.isEmpty(key)) {
						continue;
					}
					ArrayList<JSONObject> list = null;
					if (trackingEventMap.containsKey(event)) {
						list = trackingEventMap.get(event);
					}
					if (list == null) {
						list = new ArrayList<JSONObject>();
					}
					// A missing rate defaults to 100, which sendEventToTracking treats as always
					// send.
					long rate = ((JSONObject) jobj).optLong("rate", 100);
					JSONObject obj = new JSONObject();
					obj.put("event", key);
					obj.put("rate", rate);
					list.add(obj);
					trackingEventMap.put(event, list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// -------------------------登录账号相关.start-------------------------------

	public static void setListener(LoginSuccessBusinessListener listener) {
		sListener = listener;
	}

	/**
	 * Stays true for the rest of the process once set, so login is reported at most once.
	 */
	private static boolean isLogin = false; // 用户是否登录
	public static boolean isRegister = false; // 用户是否是注册用户

	public static void setLoginSuccessBusiness() {
		if (!isInit) {
			return;
		}
		if (isLogin) {
			return;
		}
		// Set before the ID is checked, so a later call does not retry even if the delayed
		// onGetDeviceId still finds no ID.
		isLogin = true;
		if (TextUtils.isEmpty(TrackingUtils.getDeviceID())) {
			MobclickAgent.onEvent(DGAdUtils.getContext(), "device_id_null");
			// 拿不着ID的，延迟5S再拿
			DGAdUtils.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					onGetDeviceId();
				}
			}, 5000);
		} else {
			onGetDeviceId();
		}
	}

	public static void onGetDeviceId() {
		if (!TextUtils.isEmpty(TrackingUtils.getDeviceID())) {
			// Adding the current time in milliseconds to the device ID gives a new account ID on
			// every call.
			UnityGame.setAccountId(TrackingUtils.getDeviceID() + System.currentTimeMillis());
			JSONObject data = new JSONObject();
			try {
				data.put("reyun_id", getDeviceID());
				if (sListener != null) {
					sListener.onLoginSuccessBusiness(data);
				}
			} catch (JSONException e) {
			}
			Tracking.setLoginSuccessBusiness(TrackingUtils.getDeviceID());
		}
	}

	/**
	 * After 5 s, logs in only if isRegister is still true, then clears it so the same registration
	 * is not handled again.
	 */
	public static void setRegisterWithAccountID() {
		if (!isInit) {
			return;
		}
		DGAdUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (isRegister) {
					setLoginSuccessBusiness();
					isRegister = false;
				}
			}
		}, 5000);
	}

	// -------------------------登录账号相关.end-------------------------------

	/**
	 * 设置 广告点击
	 *
	 */
	public void setAdClick(ADSupport.AdInfo info) {
		if (!isInit) {
			return;
		}
		Tracking.setAdClick(info.getPlatform(), info.getUnitId());
	}

	/**
	 * 退出
	 */
	public static void exitApp() {
		// setAppDuration has to run before exitSdk, because exitSdk clears isInit and
		// setAppDuration returns early without it.
		if (!isInit) {
			return;
		}
		setAppDuration();
		exitSdk();
	}

	/**
	 * 退出热云sdk
	 */
	public static void exitSdk() {
		if (!isInit) {
			return;
		}
		Tracking.exitSdk();
		isInit = false;
	}

	private void registerActivityLifecycle(Application application) {
		// nActivity counts recorded starts minus stops; when it reaches 0 the app is treated as
		// backgrounded, and the time since startTime is added to TOTAL_TIME. Example: 60 s in the
		// foreground, then going to the background, adds 60000 ms.
		application.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				// The contains check keeps the list free of duplicates, but nActivity still goes
				// up on every start.
				if (!mActivityLists.contains(activity)) {
					mActivityLists.addLast(activity);
				}
				nActivity++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (mActivityLists.contains(activity)) {
					nActivity--;
				}
				if (nActivity == 0) {
					isStop = true;
					totalTime = UserPrefs.getLongForKey(TOTAL_TIME, 0);
					totalTime += (System.currentTimeMillis() - startTime);
					UserPrefs.setLongForKey(TOTAL_TIME, totalTime);
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// startTime is reset only after a background stop, so time spent in the background
				// is not counted and a resume between activities does not restart the span.
				if (isStop) {
					startTime = System.currentTimeMillis();
				}
				isStop = false;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivityLists.remove(activity);
			}
		});
	}

	public static String getDeviceID() {
		String deviceId = Tracking.getDeviceId();
		// Treats the SDK's "unknown" the same as empty, so callers only need to check for "".
		if (TextUtils.isEmpty(deviceId) || deviceId.equals("unknown")) {
			return "";
		}

		return deviceId;
	}


	/**
	 * Called from setAttributionListener's stored instance when the attribution query returns an
	 * organic or non-organic result.
	 */
	public interface AttributionListener {
		void onGetAttributionSuccess(TrackingAttribution result);
	}

	/**
	 * Receives {"reyun_id": device ID} from onGetDeviceId when login is reported.
	 */
	public interface LoginSuccessBusinessListener {
		 void onLoginSuccessBusiness(JSONObject data);
	}
}
