/*
 * Queues analytics events in DGEventQueue and uploads them one at a time as JSON POSTs through
 * OkHttp. Control runs sendEvent, addEvent, onEventInsert, checkEvent, nextEvent, onEventQuery,
 * post, onResponse. A successful upload deletes the stored row, and onEventDelete then checks for
 * the next one. A failed upload keeps the row and checks again after RESEND_INTERVAL seconds.
 * Static AtomicBoolean flags make checkEvent start a query only while the network is up and
 * nothing is being queried or sent. isPaused starts true, so nothing is sent until the network
 * listener reports a connection.
 */
package com.melteno.sta.cn;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.melteno.network.Listener;
import com.melteno.network.Network;
import com.melteno.sta.cn.database.DGEvent;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 埋点信息
 */
public class DGSta implements DGEventQueue.EventCallback, Listener {

    public static DGSta instance;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static DGSta getInstance() {
        if (instance == null) {
            instance = new DGSta();
        }
        return instance;
    }

    private DGSta(){
        // Timeouts are 10 s for connect, read and write, with no retry on connection failure. The
        // client is stored in a static field.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(IS_RETRY)
                .connectTimeout(CONNECT_TIME, TimeUnit.SECONDS)
                .readTimeout(READ_TIME, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 初始化
     * @param _context
     * @param isEnableLog  是否开启Log
     */
    public void initialization(Context _context, boolean isEnableLog) {
        // This comes before registering the listener. If the DAO were still null, checkEvent would
        // set isQuerying, nextEvent would do nothing, and the flag would stay true, blocking every
        // later check.
        DGEventQueue.init(_context);
        Network.getInstance(_context).registerListener(this);

        // appId
        appId = Util.getMetaData(kTrackAppId) == null ? "" : Util.getMetaData(kTrackAppId);
        // platform
        platform = Util.getMetaData(kTrackPlatform) == null ? "" : Util.getMetaData(kTrackPlatform);
        // deviceId
        deviceId = AppContext.getInstance().getDeviceInfo().distinctId == null ? "" : AppContext.getInstance().getDeviceInfo().distinctId;
        // packageName
        packageName = AppContext.getInstance().getDeviceInfo().packageName == null ? "" : AppContext.getInstance().getDeviceInfo().packageName;

        // 设置Log
        setEnableLog(isEnableLog);
    }

    // 发送事件
    public void sendEvent(String eventName) {
        if (eventName != null && !eventName.isEmpty()) {
            // A null eventParams is stored as "{}" by the two-argument overload.
            sendEvent(eventName, null);
        }
    }

    public void sendEvent(String eventName, String eventParams) {
        if (eventName != null && !eventName.isEmpty()) {
            // Version and country are stored with the row at send time. appId, platform, deviceId
            // and packageName are read from the static fields at upload time instead.
            String appVersion = AppContext.getInstance().getDeviceInfo().appVersion == null ? "" : AppContext.getInstance().getDeviceInfo().appVersion;
            long timeStamp = System.currentTimeMillis();
            String country = AppContext.getInstance().getDeviceInfo().country == null ? "" : AppContext.getInstance().getDeviceInfo().country;
            DGEventQueue.addEvent(UUID.randomUUID().toString(),eventName,
                    eventParams == null || eventParams.isEmpty() ? "{}" : eventParams, country, appVersion, timeStamp, this);
        }
    }

    private void checkEvent() {
        // isQuerying is cleared in onEventQuery, and isSending in onResponse.
        if (!isPaused.get() && !isSending.get() && !isQuerying.get()) {
            isQuerying.set(true);
            DGEventQueue.nextEvent(this);
        }
    }

    /**
     * Sends the request asynchronously and reports every outcome through onResponse. For example,
     * a body of {"error":0} counts as success, and {"error":5} counts as failure with code 5.
     */
    private void post(String url, String msg) {
        if (mOkHttpClient == null) {
            return;
        }

        RequestBody body = FormBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                msg);
        Request request = new Request.Builder()
                .post(body)
                .url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DGSta.this.onResponse(false, e.hashCode(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        JSONObject object = new JSONObject(body.string());
                        // optInt returns 0 when "error" is missing or not a number, so such a body
                        // also counts as success.
                        if (object.optInt("error") == 0) {
                            DGSta.this.onResponse(true, 0, object.toString());
                        } else {
                            DGSta.this.onResponse(false, object.optInt("error"), object.toString());
                        }
                    } catch (JSONException | IOException e) {
                        // A body that is not valid JSON ends up here.
                        DGSta.this.onResponse(false, e.hashCode(), e.getMessage());
                    }
                } else {
                    DGSta.this.onResponse(false, -1, "responseBody is null");
                }
            }
        });
    }

    /**
     * A JSONException stops the puts at that point but still returns the object. Invalid
     * eventParams therefore give a payload with every other key but no event_params.
     */
    private String eventSerialization(String appId, String deviceId, String appVersion, long appTimeStamp, String platform, String country, String packageName, String eventId, String eventName, String eventParams) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put(kAPP_ID, appId);
            eventJson.put(kDEVICE_ID, deviceId);
            eventJson.put(kVERSION, appVersion);
            eventJson.put(kTIME_STAMP, appTimeStamp);
            eventJson.put(kPLATFORM, platform);
            eventJson.put(kCOUNTRY, country);
            eventJson.put(kPACKAGE_NAME, packageName);
            eventJson.put(kEVENT_ID, eventId);
            eventJson.put(kEVENT_NAME, eventName);
            // Parsed so that the params are sent as a nested object, not as a quoted string.
            eventJson.put(kEVENT_PARAMS, new JSONObject(eventParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventJson.toString();
    }

    @Override
    public void onEventQuery(DGEvent event) {
        // Cleared first so a later checkEvent can start a query. A null event, meaning an empty
        // table, ends the chain until the next insert or network change.
        isQuerying.set(false);
        if (event != null && !isSending.get()) {
            String eventMsg = eventSerialization(appId, deviceId, event.getAppVersion(), event.getAppTimeStamp(),
                    platform, event.getCountry(), packageName, event.getEventId(), event.getEventName(), event.getEventParams());
            // Set before post; onResponse clears it.
            isSending.set(true);
            if (enableLog) {
                Log.d(TAG, "eventMsg: " + event.getId() + " " + eventMsg);
            }
            post(URL, eventMsg);
        }
    }

    @Override
    public void onEventInsert(long rowId) {
        // Only a positive row id, meaning the row was stored, starts a check.
        if (rowId > 0) {
            checkEvent();
        }
    }

    @Override
    public void onEventDelete(int effectCount) {
        // A count of 0 means no row was removed, and the chain stops there.
        if (effectCount > 0) {
            checkEvent();
        }
    }

    public void onResponse(boolean success, int code, String desc) {
        if (enableLog) {
            Log.d(TAG, "onResponse: " + desc);
        }
        // Cleared before branching, so both the removal chain and the delayed retry can pass
        // checkEvent.
        isSending.set(false);
        if (success) {
            // Deletes the row that query() returns, which here is taken to be the row just sent.
            DGEventQueue.removeEvent(this);
        } else {
            AppContext.submit(new Runnable() {
                @Override
                public void run() {
                    checkEvent();
                }
            }, RESEND_INTERVAL * 1000);
        }
    }

    @Override
    public void onNetworkStatusDidChange(NetworkInfo activeNetwork) {
        // No active network, or one that is not connected, pauses uploads. A connection resumes
        // them and checks at once.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            isPaused.set(true);
        } else {
            isPaused.set(false);
            checkEvent();
        }
    }

    public void setEnableLog(boolean _enableLog) {
        enableLog = _enableLog;
    }

    public boolean getEnableLog() {
        return enableLog;
    }

    private static final int CONNECT_TIME = 10; // 连接超时 单位：s
    private static final int WRITE_TIME = 10; // 写操作 超时时间 单位：s
    private static final int READ_TIME = 10; // 读操作 超时时间 单位：s
    private static final int RESEND_INTERVAL = 2; // 重传间隔 单位：s
    private static final boolean IS_RETRY = false; // 失败时是否重连

    private static final String TAG = "DGSta";

    private static final String URL = "https://cb.event-record.example/event/record";
    private static final String kTrackAppId = "MeltenoTrack_App_ID"; // 埋点对应投放的AppId
    private static final String kTrackPlatform = "MeltenoTrack_App_Platform"; // 渠道信息

    private static final String kAPP_ID = "app_id";
    private static final String kDEVICE_ID = "device_id";
    private static final String kVERSION = "full_version";
    private static final String kTIME_STAMP = "time";
    private static final String kPLATFORM = "platform";
    private static final String kCOUNTRY = "country";
    private static final String kPACKAGE_NAME = "package_name";
    private static final String kEVENT_ID = "event_id";
    private static final String kEVENT_NAME = "event_name";
    private static final String kEVENT_PARAMS = "event_params";

    /**
     * Static, so it is shared by every reference to the singleton.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * True from post until onResponse.
     */
    private static final AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * True from checkEvent until onEventQuery.
     */
    private static final AtomicBoolean isQuerying = new AtomicBoolean(false);
    /**
     * Starts true, so uploads wait for a connected network callback.
     */
    private static final AtomicBoolean isPaused = new AtomicBoolean(true);

    private static String appId; // AppId
    private static String deviceId; // 设备id
    private static String platform; // 渠道信息
    private static String packageName; // 包名

    private static boolean enableLog = false; // 是否开启Log

}
