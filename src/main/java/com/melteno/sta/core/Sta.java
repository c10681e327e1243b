/*
 * Keeps the analytics identities in UserPrefs: a random distinct id made once, a device id, and an
 * account id set by login and cleared by logout. onCreate must run first, because it stores the
 * application context that getDeviceId reads. It also publishes the distinct id to AppContext's
 * device info. When no device id is stored yet, it starts the asynchronous Google advertising-id
 * read, whose callback saves that id or else the Fire advertising id. setDeviceId writes only
 * while no device id is stored, so the first source to save wins and later attempts only log a
 * warning.
 */
package com.melteno.sta.core;

import android.content.Context;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.Log;
import com.melteno.common.UserPrefs;

import java.util.UUID;

public class Sta {
    /**
     * Set by onCreate; getDeviceId dereferences it, so that method must not run before onCreate.
     */
    private Context context;

    // 唯一标识
    private static final String kDistinctId = "sta_distinct_id";
    // 设备id
    private static final String kDeviceId = "sta_device_id";
    // 账号Id
    private static final String kAccountId = "sta_account_id";


    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, once and
     * thread-safely.
     */
    private static class Instance {
        private static final Sta INSTANCE = new Sta();
    }
    private Sta() {}

    public static Sta getInstance() {
        return Instance.INSTANCE;
    }


    // 首次调用时生成UUID并保存，之后始终不变
    public static String getDistinctId(){
        String distinctId = UserPrefs.getStringForKey(kDistinctId, null);
        // Empty and null both count as missing, so an empty stored value is replaced by a fresh
        // UUID.
        if(TextUtils.isEmpty(distinctId)){
            distinctId = UUID.randomUUID().toString();
            UserPrefs.setStringForKey(kDistinctId, distinctId);
        }
        return distinctId;
    }
    /**
     * 设备Id，依次读取已保存的值、Fire 广告id、Android id。
     * 若读取成功即记录
     */
    public static String getDeviceId(){
        String deviceId =  UserPrefs.getStringForKey(kDeviceId, null);
        if( !TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        // Order of sources: a stored id, then the Fire advertising id, then the Android id; the
        // first non-empty one is saved, so later calls return it without lookups.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = DeviceUtil.getFireAdvertisingId(getInstance().context.getContentResolver());
        }
        if(TextUtils.isEmpty(deviceId)){
            deviceId = DeviceUtil.getAndroidId(getInstance().context.getContentResolver());
        }
        if(!TextUtils.isEmpty(deviceId)){
            Log.d("getDeviceId:%s", deviceId);
            UserPrefs.setStringForKey(kDeviceId, deviceId);
            // Mirrors the id into the shared device info so it matches what is stored.
            AppContext.getInstance().getDeviceInfo().deviceId = deviceId;
        }
        // Null or empty when every source fails; nothing is saved then, so the next call tries the
        // lookups again.
        return deviceId;
    }

    /**
     * 设置设备id，仅在尚未记录设备id时写入
     * @param deviceId 设备id
     */
    public static void setDeviceId(String deviceId){
        if(TextUtils.isEmpty(deviceId)){
            return;
        }
        String currentDeviceId = UserPrefs.getStringForKey(kDeviceId, null);
        // Writes only when nothing is stored, so an existing id is never replaced: with "a"
        // stored, setDeviceId("b") only logs the warning.
        if( TextUtils.isEmpty(currentDeviceId) && !deviceId.equals(currentDeviceId)){
            Log.d("setDeviceId:%s", deviceId);
            UserPrefs.setStringForKey(kDeviceId, deviceId);
            AppContext.getInstance().getDeviceInfo().deviceId = deviceId;
        } else {
            Log.w("setDeviceId:%s current: %s", deviceId, currentDeviceId);
        }
    }

    public static String getAccountId(){
        return   UserPrefs.getStringForKey(kAccountId, null);
    }

    public static void login(String accountId){
        // Empty ids are ignored, so logout is the only way to clear the stored account id.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        UserPrefs.setStringForKey(kAccountId, accountId);
    }

    public static void logout(){
        UserPrefs.setStringForKey(kAccountId, null);
    }



    public void onCreate(final Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
        AppContext.getInstance().getDeviceInfo().distinctId = getDistinctId();
        String deviceId =  UserPrefs.getStringForKey(kDeviceId, null);
        // google的广告id异步读取，在回调中设置
        if (TextUtils.isEmpty(deviceId)) {
            // A non-empty Google id is recorded as playAdId and offered to setDeviceId; when it is
            // null, the Fire advertising id is tried instead.
            DeviceUtil.readGoogleAdId(context, new DeviceUtil.OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String playAdId) {
                    if (!TextUtils.isEmpty(playAdId)) {
                        Log.d("onGoogleAdIdRead:%s", playAdId);
                        AppContext.getInstance().getDeviceInfo().playAdId = playAdId;
                        setDeviceId(playAdId);
                    } else {
                        Log.d("onGoogleAdIdRead:null");
                        // The Android id is not tried here; getDeviceId falls back to it on its
                        // own calls.
                        String fireAdvertisingId = DeviceUtil.getFireAdvertisingId(context.getContentResolver());
                        if (!TextUtils.isEmpty(fireAdvertisingId)) {
                            setDeviceId(fireAdvertisingId);
                        }
                    }
                }
            });
        } else {
            // A stored id is published straight away and no lookup starts.
            AppContext.getInstance().getDeviceInfo().deviceId = deviceId;
            Log.d("read deviceId:%s", deviceId);
        }
    }

}
