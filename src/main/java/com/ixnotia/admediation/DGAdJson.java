/*
 * Keeps one remote JSON document fresh on disk and in memory. async loads it from the best
 * available source: the object already in memory, then the cache file, then data supplied by the
 * listener, and then it sends a Volley GET. A successful response is parsed, timestamped and
 * written to the cache file, and its ETag is saved in shared preferences. When a request carries
 * the saved ETag and the server reports a match, the cached copy counts as fresh. mReq marks a
 * request in flight, and all results reach the listener through onJsonResponse.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DGAdJson {
    private String mURL;
    /**
     * Disk file name derived from the MD5 of the URL plus an optional version suffix.
     */
    private String mCacheFile;
    private Context mContext;
    private JSONObject mJsonObject;
    /**
     * Stays 0 until a successful parse or an ETag match, so isDirty reports true until then.
     */
    private Long mUpdateTime = 0L;
    /**
     * An absolute epoch time in milliseconds, because isDirty compares it with
     * System.currentTimeMillis.
     */
    private Long mExpireTime = 0L;
    /**
     * Held weakly, so a listener that has been collected gets no callbacks; every use checks get()
     * first.
     */
    private WeakReference<Listener> mListener;
    /**
     * Non-null only while a request is outstanding; async refuses to start a second one.
     */
    private DGAdJsonObjectRequest mReq;
    /**
     * Cleared on an AuthFailureError and never set back to true in this class.
     */
    private boolean mIsValid = true;

    public interface Listener {
        void onJsonResponse(DGAdJson resp, String err);
        String getAssetsData(DGAdJson resp, Context context);
        void onCacheData(DGAdJson resp);
    }

    /**
     * With version 3 the name is the MD5 hex followed by "3". Raising the version points at a new
     * file, so the old cache and its saved ETag are ignored. Only the application context is kept.
     */
    public DGAdJson(Context context, String url, int version, Listener listener) {
        mContext = context.getApplicationContext();
        mURL = url;
        if (version > 0) {
            mCacheFile = String.format("%s%d", DGAdUtils.md5(mURL), version);
        } else {
            mCacheFile = DGAdUtils.md5(mURL);
        }
        if (listener != null) mListener = new WeakReference<Listener>(listener);
    }

    public boolean isValid() {
        return mIsValid;
    }

    public String getURL() {
        return mURL;
    }

    /**
     * A document never fetched is dirty. Once fetched with no expiry set, it stays clean for the
     * life of this object. With an expiry set, it turns dirty when the clock passes that time.
     */
    public boolean isDirty() {
        if (mUpdateTime > 0) {
            if (mExpireTime > 0) {
                if (mExpireTime > System.currentTimeMillis()) return false;
            } else {
                return false;
            }
        }
        return true;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public void setExpireTime(Long v) {
        mExpireTime = v;
    }

    public void async(Context context) {
        if (!isDirty()) return;
        if (mReq != null) return;

        // Seeding happens only while nothing is held in memory, and the disk cache wins over the
        // listener's asset data. The length > 2 checks reject empty text and "{}".
        if (mJsonObject == null) {
            String filePath = DGAdFileHelper.getFilePath(mContext, mCacheFile);
            if (DGAdFileHelper.isFileExists(filePath)) {
                String data = DGAdFileHelper.readFile(filePath);
                if (data != null && data.length() > 2) {
                    try {
                        mJsonObject = new JSONObject(data);
                        // Fires for data from disk only, not for asset data.
                        if (mListener != null && mListener.get() != null) {
                            mListener.get().onCacheData(this);
                        }
                    } catch (JSONException e) {
                        DGAdSetting.recordException(e);
                    }
                } else {
                    // Records the path when the cache file exists but holds at most two
                    // characters.
                    DGAdSetting.recordException(filePath);
                }
            }
            if (mJsonObject == null) {
                if (mListener != null && mListener.get() != null) {
                    String data = mListener.get().getAssetsData(this, context);
                    if (data != null && data.length() > 2) {
                        try {
                            mJsonObject = new JSONObject(data);
                        } catch (JSONException e) {
                            DGAdSetting.recordException(e);
                        }
                    }
                }
            }
        }

        final String cacheFilePath = DGAdFileHelper.getFilePath(mContext, mCacheFile);
        // Named after the same versioned cache name, so the ETag always refers to this document's
        // file.
        final String etagKey = String.format("ETAG_%s", mCacheFile);

        mReq = new DGAdJsonObjectRequest(Request.Method.GET, mURL, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The ETag has to be read before mReq is cleared, because mReq is the only
                    // handle to the response headers.
                    String etag = mReq.getResponseEtag();
                    mReq = null;
                    // A body with an "err" key is reported as a failure, and the current object
                    // and update time are left unchanged.
                    if (response.has("err")) {
                        if (mListener!= null && mListener.get() != null) {
                            mListener.get().onJsonResponse(DGAdJson.this, response.optString("err"));
                        }
                    } else {
                        try {
                            String data = response.toString();
                            // A "{}" body leaves the update time at its old value but is still
                            // reported as success with a null error.
                            if (data.length() > 2) {
                                mJsonObject = new JSONObject(data);
                                mUpdateTime = System.currentTimeMillis();
                                // The ETag is saved only after the body is written to disk, so a
                                // saved ETag is always stored alongside the body it came from.
                                if (DGAdFileHelper.writeFile(cacheFilePath, response.toString())) {
                                    if (etag != null) {
                                        DGAdUtils.getSharedPreferences().edit().putString(etagKey, etag).apply();
                                    }
                                }
                            }
                            if (mListener!= null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, null);
                            }
                        }
                        catch (JSONException e) {
                            DGAdSetting.recordException(e);

                            if (mListener!= null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, e.getMessage());
                            }
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMessage = error.getMessage();
                    // A failed authentication marks the document invalid and replaces the message
                    // with a fixed one.
                    if (error instanceof AuthFailureError) {
                        mIsValid = false;
                        errorMessage = "s3 file no found";
                    }
                    // An ETag match is treated like a success: the update time is refreshed and
                    // the listener receives a null error.
                    boolean isETAGMatch = mReq.isEtagMatch();
                    if (isETAGMatch) {
                        mUpdateTime = System.currentTimeMillis();
                    }
                    mReq = null;
                    if (mListener!= null && mListener.get() != null) {
                        if (isETAGMatch) {
                            mListener.get().onJsonResponse(DGAdJson.this, null);
                        } else {
                            mListener.get().onJsonResponse(DGAdJson.this, TextUtils.isEmpty(errorMessage) ? "unknown error" : errorMessage);
                        }
                    }
                }
        });
        // Disables Volley's own response cache, so freshness depends only on the cache file and
        // the ETag.
        mReq.setShouldCache(false);
        // The saved ETag is sent only when the cache file still exists, so a match can only occur
        // when data is on disk.
        if (DGAdFileHelper.isFileExists(cacheFilePath)) {
            String etag = DGAdUtils.getSharedPreferences().getString(etagKey, null);
            mReq.setRequestEtag(etag);
        }
        DGAdNetwork.getInstance(mContext).addToRequestQueue(mReq);
    }
}
