/*
 * Decides whether the running device counts as low-end, using two JSON configs: one bundled in the
 * app assets and one fetched over HTTP through Volley and cached in a file. updateDevices reads
 * the asset config, starts a two-second timer, then queues a GET request that sends the stored
 * ETag when the cached file exists. The timer firing, a response and an error all lead to
 * loadOnlineFromLocal, which falls back to the cached file when no online config is held and then
 * notifies the listener. Failures other than an ETag match or a 403 rerun updateDevices after ten
 * seconds, at most twice.
 */
package com.ixnotia.admediation.extent;

import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGS3Devices {
    public static interface DGS3DevicesListener {
        void onDevicesLoaded(DGS3Devices devices);
    }

    /**
     * Serves both as the name given to DGAdFileHelper.getFilePath for the cached config file and
     * as a SharedPreferences key that is removed whenever an ETag is saved.
     */
    private final static String PRE_CONFIG = "DGS3Devices";
    private final static String PRE_ETAG = "DGS3Devices_ETAG";
    private final static String DEF_CONFIG = "devices.json";
    private final static String URL_CONFIG =
            "https://cdn.example/devinfo/%s.json";
    /**
     * Delays in milliseconds: ten seconds before a retry, and two seconds before the cached file
     * is used in place of a slow response.
     */
    private final static long RETRY_TIME_INTERVAL = 10000L;
    private final static long CHECK_TIME = 2000L;
    private final static long RETRY_TIMES = 2;

    /**
     * Built lazily from the package name by getURL, with the package name filling the %s in
     * URL_CONFIG. setURL and setPackageName replace it, and each ignores null or empty input.
     */
    private static String sUrl = null;

    private static DGS3Devices mInstance = null;
    /**
     * Lazily created shared instance; synchronized so that concurrent first calls get the same
     * object.
     */
    static synchronized public DGS3Devices getInstance() {
        if (mInstance == null) {
            mInstance = new DGS3Devices();
        }
        return mInstance;
    }
    public static String getURL() {
        if (sUrl == null) {
            sUrl = String.format(URL_CONFIG, DGAdUtils.getPackageName());
        }
        return sUrl;
    }
    public static void setURL(String url) {
        if (url != null && !url.isEmpty()) {
            sUrl = url;
        }
    }
    public static void setPackageName(String package_name) {
        if (package_name != null && !package_name.isEmpty()) {
            // Replaces any URL set earlier, including one set through setURL.
            sUrl = String.format(URL_CONFIG, package_name);
        }
    }

    private int mRetryTimes = 0;
    private DGAdJsonObjectRequest mReq = null;
    private Runnable mCheckTimeRunnable = null;
    private JSONObject mOnlineJson = null;
    private JSONObject mOfflineJson = null;
    private DGS3DevicesListener mListener = null;

    public DGS3DevicesListener getListener() {
        return mListener;
    }
    public void setListener(DGS3DevicesListener listener) {
        mListener = listener;
    }

    /**
     * Rules are checked in a fixed precedence, with online before offline at each step. A model in
     * any low_dev list gives true, then a model in any high_dev list gives false, and then high_os
     * decides by comparing the SDK level. With high_os "21", SDK 19 gives 19 < 21.0, so true,
     * while SDK 28 gives false. If neither config decides, the device is treated as low-end.
     */
    public boolean isLowDevice() {
        final String devModel = DGAdUtils.getDeviceModel();
        DGAdLog.d("devModel: %s", devModel);

        if (mOnlineJson != null && mOnlineJson.has("low_dev")) {
            JSONArray array = mOnlineJson.optJSONArray("low_dev");
            if (array != null && containsDev(array, devModel)) {
                return true;
            }
        }
        if (mOfflineJson != null && mOfflineJson.has("low_dev")) {
            JSONArray array = mOfflineJson.optJSONArray("low_dev");
            if (array != null && containsDev(array, devModel)) {
                return true;
            }
        }

        if (mOnlineJson != null && mOnlineJson.has("high_dev")) {
            JSONArray array = mOnlineJson.optJSONArray("high_dev");
            if (array != null && containsDev(array, devModel)) {
                return false;
            }
        }
        if (mOfflineJson != null && mOfflineJson.has("high_dev")) {
            JSONArray array = mOfflineJson.optJSONArray("high_dev");
            if (array != null && containsDev(array, devModel)) {
                return false;
            }
        }

        final int sdkVersion = Build.VERSION.SDK_INT;
        DGAdLog.d("sdkVersion:%d", sdkVersion);
        if (mOnlineJson != null && mOnlineJson.has("high_os")) {
            String highOs = mOnlineJson.optString("high_os");
            if (highOs != null) {
                try {
                    return sdkVersion < Double.parseDouble(highOs);
                } catch (NumberFormatException e) {
                    // An unparsable online high_os is only logged, so the offline value still gets
                    // its turn.
                    DGAdLog.e("parseDouble:%s", highOs);
                }
            }
        }
        if (mOfflineJson != null && mOfflineJson.has("high_os")) {
            String highOs = mOfflineJson.optString("high_os");
            if (highOs != null) {
                try {
                    return sdkVersion < Double.parseDouble(highOs);
                } catch (NumberFormatException e) {
                    DGAdLog.e("parseDouble:%s", highOs);
                    // No source is left at this point, so an unparsable offline value counts as
                    // low-end.
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * The order matters. The asset config is loaded first so that isLowDevice has a fallback, and
     * the timer starts before the request so that a slow network still leads to a listener call
     * after two seconds.
     */
    public void updateDevices() {
        loadOfflineConfig();
        startCheckTime();
        loadOnlineDevices();
    }

    /**
     * Matches the model against each entry, ignoring case. optString turns non-string entries into
     * their text and missing ones into an empty string.
     */
    private boolean containsDev(JSONArray array, final String model) {
        for (int i = 0; i < array.length(); ++i) {
            if (model.equalsIgnoreCase(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns early once mOfflineJson is set. A parse failure leaves it null, so the next
     * updateDevices reads the asset again. The whole asset is sized by available() and read into
     * one buffer.
     */
    private void loadOfflineConfig() {
        if (mOfflineJson != null) {
            return;
        }

        try {
            InputStream is = DGAdUtils.getContext().getAssets().open(DEF_CONFIG);
            final int size = is.available();
            if (size > 0) {
                DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                byte[] buffer = new byte[size];
                is.read(buffer);
                try {
                    mOfflineJson = new JSONObject(new String(buffer));
                } catch (JSONException e) {
                    DGAdLog.e("read %s failed!", DEF_CONFIG);
                }
            } else {
                DGAdLog.e("file %s is empty!", DEF_CONFIG);
                // A missing or empty asset is reported through DGAdAssert.checkState with a false
                // condition.
                DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
            }
            is.close();
        } catch (IOException e) {
            DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
            DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
        }
    }
    /**
     * Fills mOnlineJson from the cached file only when nothing is held yet, so a response already
     * received is never replaced by disk data.
     */
    private void loadOnlineConfig() {
        if (mOnlineJson != null) {
            return;
        }

        final String filename = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);
        setOnlineData(DGAdFileHelper.readFile(filename));
    }
    /**
     * Returns true only when the text parsed. Null or malformed input leaves mOnlineJson as it
     * was.
     */
    private boolean setOnlineData(final String json_str) {
        boolean result = false;
        if (json_str != null) {
            try {
                mOnlineJson = new JSONObject(json_str);
                result = true;
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return result;
    }
    /**
     * Notifies a waiting listener and then clears it. The timer, the response and the error path
     * can all get here, yet each setListener call leads to at most one onDevicesLoaded.
     */
    private void loadOnlineFromLocal() {
        loadOnlineConfig();

        if (mListener != null) {
            mListener.onDevicesLoaded(DGS3Devices.this);
            mListener = null;
        }
    }
    private void loadOnlineDevices() {
        final String filepath = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);

        mReq = new DGAdJsonObjectRequest(Request.Method.GET, getURL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Read before stopCheckTime, because that call sets mReq to null.
                        final String etag = mReq.getResponseEtag();
                        stopCheckTime();

                        // A config the timer has already loaded from the cache is kept for this
                        // session. The fresh response is still written to disk for later loads.
                        if (mOnlineJson == null) {
                            mOnlineJson = response;
                        }
                        final boolean result = DGAdFileHelper.writeFile(filepath, response.toString());
                        DGAdUtils.runOnUIThread(new Runnable() {
                            public void run() {
                                loadOnlineFromLocal();
                                // The ETag is saved only when the response reached disk, so the
                                // tag sent on a later request describes the file kept there.
                                if (result && etag != null) {

                                    SharedPreferences sp = DGAdUtils.getSharedPreferences();
                                    SharedPreferences.Editor editor = sp.edit();

                                    // 先删除之前的历史记录
                                    if (sp.contains(PRE_CONFIG)) {
                                        editor.remove(PRE_CONFIG);
                                    }

                                    // 保存Etag
                                    editor.putString(PRE_ETAG, etag).apply();
                                }
                            }
                        });

                        if (!DGAdLog.isProductionEnvironment()) {
                            DGAdLog.i("response=" + response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Read before stopCheckTime clears mReq.
                        final boolean isLatest = mReq.isEtagMatch();
                        stopCheckTime();

                        // Without an online config, the file cached on disk is used; a waiting
                        // listener is told, even on a network failure.
                        if (mOnlineJson == null || mListener != null) {
                            DGAdUtils.runOnUIThread(new Runnable() {
                                public void run() {
                                    loadOnlineFromLocal();
                                }
                            });
                        }

                        // On an ETag match the cached file is current and nothing more is fetched.
                        // Otherwise a retry is scheduled unless the server answered 403: a
                        // timeout, which has no networkResponse, retries, but a 403 does not.
                        if (isLatest) {
                            DGAdLog.d("DGS3Devices: is latest! ");
                        } else {
                            if (error.networkResponse == null ||
                                    403 != error.networkResponse.statusCode) {
                                retry();
                            }
                            DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                        }
                    }
                });
        // Volley's own cache is switched off; freshness comes from the ETag and the cached file
        // instead.
        mReq.setShouldCache(false);

        // An ETag is sent only when the cached file exists, so a match leaves data on disk to fall
        // back on.
        if (DGAdFileHelper.isFileExists(filepath)) {
            final String request_etag = DGAdUtils.getSharedPreferences().getString(PRE_ETAG, null);
            mReq.setRequestEtag(request_etag);
        }

        DGAdNetwork.getInstance(null).addToRequestQueue(mReq);
    }
    /**
     * Cancels any pending timer first, so only one check is queued at a time.
     */
    private void startCheckTime() {
        stopCheckTime();
        DGAdLog.d("startCheckTime!");

        mCheckTimeRunnable = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };
        DGAdUtils.runOnUIThread(mCheckTimeRunnable, CHECK_TIME);
    }
    private void onCheckTime() {
        DGAdLog.d("onCheckTime!");
        // Cleared before loading, because the runnable has already run and a later stopCheckTime
        // must not try to cancel it.
        mCheckTimeRunnable = null;

        loadOnlineFromLocal();
    }
    /**
     * Called from both Volley callbacks and before each new timer. Besides cancelling the timer,
     * it sets mReq to null.
     */
    private void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");
        mReq = null;

        if (mCheckTimeRunnable != null) {
            DGAdUtils.cancelRunnable(mCheckTimeRunnable);
            mCheckTimeRunnable = null;
        }
    }
    private void retry() {
        // mRetryTimes is never reset, so the singleton schedules only two retries over its whole
        // life. The first two failures raise the count to 1 and 2, and the third returns here.
        if (mRetryTimes >= RETRY_TIMES) {
            return;
        }

        ++mRetryTimes;
        DGAdUtils.runOnUIThread(new Runnable() {
            public void run() {
                updateDevices();
            }
        }, RETRY_TIME_INTERVAL);
    }
}
