/*
 * Loads one JSON document for a URL and keeps three copies: one in memory, one in a cache file
 * named from an MD5 of the URL, and asset data supplied by the listener as a last resort. async()
 * fills memory from the cache file or the assets, then sends a conditional GET through the shared
 * Network queue. A successful response replaces the memory copy, rewrites the cache file and
 * stores the ETag in user preferences. Results reach a weakly held Listener through onCacheData
 * and onJsonResponse. mReq doubles as an in-flight flag, while mUpdateTime and mExpireTime decide
 * through isDirty whether a new load runs.
 */
package com.melteno.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melteno.common.Log;
import com.melteno.common.Security;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.FileUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonConfig is a complete sequence of network request, data caching, request
 * response parsing, loading the built-in resources of the APK. Asynchronous
 * usage, callback Listener notifies the user interface.
 */
public class JsonConfig {

    /**
     * Starts true and is cleared only by an AuthFailureError in async; nothing here sets it back.
     */
    private boolean mIsValid = true;
    /**
     * Wall-clock ms of the last successful network load or ETag match; 0 means never loaded, which
     * keeps isDirty true. Loading from the cache file or assets leaves it unchanged.
     */
    private Long mUpdateTime = 0L;
    /**
     * Absolute deadline in ms, not a duration; 0 means loaded data never expires.
     */
    private Long mExpireTime = 0L;
    private Context mContext;
    /**
     * Non-null only while a request is in flight; async uses it to avoid queuing a second request,
     * and both callbacks clear it.
     */
    private JsonObjectRequest mReq;
    private String mURL;
    private String mCacheFile;
    private JSONObject mJsonObject;
    /**
     * Held weakly so this object does not keep the listener alive; once it is collected, every
     * callback is skipped without error.
     */
    private WeakReference<Listener> mListener;

    /**
     * @param context
     *            context
     * @param url
     *            request url
     * @param cacheIndex
     *            cacheFile index
     * @param listener
     *            callback listener
     */
    public JsonConfig(Context context, String url, int cacheIndex,
            Listener listener) {
        this.mContext = context.getApplicationContext();
        this.mURL = url;
        // Example: cacheIndex 3 gives the MD5 hex of the URL followed by "3". An index of 0 or
        // below uses the bare hash, so configs with the same URL and index share one cache file.
        if (cacheIndex > 0) {
            this.mCacheFile = String.format("%s%d", Security.md5(url),
                    cacheIndex);
        } else {
            this.mCacheFile = Security.md5(url);
        }
        if (listener != null) {
            mListener = new WeakReference<Listener>(listener);
        }
    }

    /**
     * return true if url is valid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        return this.mIsValid;
    }

    /**
     * return the request url
     */
    public String getURL() {
        return mURL;
    }

    /**
     * return true if data is dirty in the memory.
     */
    public boolean isDirty() {
        // dirty if never loaded, or if an expire time is set and has passed.
        boolean ret = true;
        // Example: after a load with mExpireTime = now + 60000, data is clean for one minute.
        // Afterwards it stays dirty until setExpireTime moves the deadline forward, because a new
        // load updates only mUpdateTime.
        if (mUpdateTime > 0L) {
            if (mExpireTime > 0L) {
                if (mExpireTime > System.currentTimeMillis()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * return the raw JsonObject.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * set timestamp in mills second.
     * 
     * @param time
     */
    public void setExpireTime(Long time) {
        // Must not be null, as isDirty unboxes it; pass an absolute time such as
        // System.currentTimeMillis() + 3600000 for one hour ahead.
        this.mExpireTime = time;
    }

    /**
     * perform a asynchronous request and callback listener after complete.
     * 
     * @param ctx
     */
    public void async(Context ctx) {
        // Does nothing when data is clean or a request is pending, so repeated calls during a load
        // queue only one request.
        if (isDirty() && mReq == null) {
            // Fallback order is memory copy, then cache file, then listener asset data; each later
            // step runs only if the earlier ones left mJsonObject null.
            if (mJsonObject == null) {
                String cache = FileUtil.getFilePath(mContext, mCacheFile);
                if (FileUtil.isFileExists(cache)) {
                    String json = FileUtil.readFile(cache);
                    // Text of two characters or fewer, such as "{}", is treated as empty and
                    // skipped.
                    if (json != null && json.length() > 2) {
                        try {
                            mJsonObject = new JSONObject(json);
                            if (mListener != null && mListener.get() != null) {
                                // Fires only for cache-file data, not asset data; mUpdateTime
                                // stays unchanged, so the network request below still goes out.
                                mListener.get().onCacheData(this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(cache);
                    }
                }

                if (mJsonObject == null) {
                    if (mListener != null && mListener.get() != null) {
                        String json = mListener.get().getAssetsData(this, ctx);
                        if (json != null && json.length() > 2) {
                            try {
                                mJsonObject = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The request is sent even when cache or assets supplied data; those copies only serve
            // until the response arrives.
            final String cachePath = FileUtil.getFilePath(mContext, mCacheFile);
            // The ETag lives in user preferences under "ETAG_" plus the cache file name, which
            // ties it to that file.
            final String cacheETag = String.format("ETAG_%s", mCacheFile);
            mReq = new JsonObjectRequest(JsonObjectRequest.Method.GET, mURL,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // Read before mReq is cleared, because the ETag is held on the request
                            // object.
                            String etag = mReq.getResponseEtag();
                            mReq = null;
                            // A body with an "err" key is reported as that error text; the memory
                            // copy, cache file and update time stay as they were.
                            if (object.has("err")) {
                                if (mListener != null
                                        && mListener.get() != null) {
                                    mListener.get().onJsonResponse(
                                            JsonConfig.this,
                                            object.optString("err"));
                                }
                            } else {
                                try {
                                    String data = object.toString();
                                    if (data != null && data.length() > 2) {
                                        // Parses the serialized text again, so the stored object
                                        // is a separate instance from the one Volley delivered.
                                        mJsonObject = new JSONObject(data);
                                        mUpdateTime = System
                                                .currentTimeMillis();
                                        // The ETag is saved only when the response carried one and
                                        // the file write succeeded.
                                        if (FileUtil.writeFile(cachePath,
                                                object.toString()) &&
                                                etag != null) {
                                            UserPrefs.getSharedPreferences()
                                                    .edit()
                                                    .putString(cacheETag, etag)
                                                    .apply();
                                        }
                                    }
                                    // Success is reported with a null error, even when a body of
                                    // two characters or fewer left the data untouched.
                                    if (mListener != null
                                            && mListener.get() != null) {
                                        mListener.get().onJsonResponse(
                                                JsonConfig.this, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (mListener != null
                                            && mListener.get() != null) {
                                        mListener.get().onJsonResponse(
                                                JsonConfig.this, e.getMessage());
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String msg = error.getMessage();
                            // An AuthFailureError marks this config invalid through isValid and
                            // replaces the message with fixed text.
                            if (error instanceof AuthFailureError) {
                                mIsValid = false;
                                msg = "s3 file no found"; // the config file is
                                                        // delete on s3.
                            }
                            // An error whose response carried the same ETag that was sent counts
                            // as unchanged: the data already in memory is kept, the update time is
                            // refreshed, and the listener gets null. This must be read before mReq
                            // is cleared.
                            boolean etagMatch = mReq.isEtagMatch();
                            if (etagMatch) {
                                mUpdateTime = System.currentTimeMillis();
                            }
                            mReq = null;
                            if (mListener != null && mListener.get() != null) {
                                if (etagMatch) {
                                    mListener.get().onJsonResponse(
                                            JsonConfig.this, null);
                                } else {
                                    // A null or empty message becomes "unknown error", so a
                                    // failure always reaches the listener as non-null text.
                                    mListener.get().onJsonResponse(
                                            JsonConfig.this, TextUtils.isEmpty(msg)?"unknown error":msg);
                                }
                            }

                        }
                    });
            // Volley's own response cache is off; the cache file and stored ETag take its place.
            mReq.setShouldCache(false);
            // The stored ETag is sent only when the cache file exists, since an unchanged answer
            // helps only when a local copy can be read.
            if (FileUtil.isFileExists(cachePath)) {
                String etag = UserPrefs.getSharedPreferences().getString(
                        cacheETag, null);
                mReq.setRequestEtag(etag);
            }
            Network.getInstance(mContext).addToRequestQueue(mReq);
        }
    }

    /**
     * async callback interface listener.
     */
    public interface Listener {
        /**
         * return assets raw json string when request and cache are
         * unavailable.
         * 
         * @param conf
         * @param ctx
         */
        public String getAssetsData(JsonConfig conf, Context ctx);

        /**
         * called when data has been loaded from the cache file.
         * 
         * @param conf
         */
        public void onCacheData(JsonConfig conf);

        /**
         * called with an error message when request complete or failed.
         * if error is null , parsing successful.
         * @param conf
         * @param error parse error message
         */
        public void onJsonResponse(JsonConfig conf, String error);
    }
}
