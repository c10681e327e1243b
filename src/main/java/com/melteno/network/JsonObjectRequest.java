/*
 * Extends Volley's JsonObjectRequest for conditional GETs. setRequestEtag supplies the value sent
 * as If-None-Match, parseNetworkResponse captures the response ETag, and isEtagMatch compares the
 * two so a caller can tell when the resource is unchanged.
 */
package com.melteno.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Provide support for ETag.
 */

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
    private String mRequestEtag;
    private String mResponseEtag;

    {
        mRequestEtag = null;
        mResponseEtag = null;
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh map holding only If-None-Match; a null or empty request ETag yields an
        // empty map.
        Map<String, String> headers = new HashMap<>();
        if (mRequestEtag != null && !mRequestEtag.isEmpty()) {
            headers.put("If-None-Match", this.mRequestEtag);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.allHeaders != null && !response.allHeaders.isEmpty()) {
            // The ETag is recorded before the parent parse, so it is kept even if parsing the body
            // fails.
            mResponseEtag = queryHeaderField(response.allHeaders, "ETag");
        }
        return super.parseNetworkResponse(response);
    }

    /**
     * Returns the first matching header's value, or null for a null or empty list or when no name
     * matches.
     */
    public static String queryHeaderField(List<Header> headers, String name) {
        if (headers != null && !headers.isEmpty()) {
            for (Header header:headers) {
                // Header names are matched ignoring case, as HTTP defines them.
                if (header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    /**
     * True only when both ETags are present and equal by exact, case-sensitive comparison; a
     * missing one on either side gives false.
     */
    public boolean isEtagMatch() {
        if ((getRequestEtag() != null) && (getResponseEtag() != null)) {
            return getRequestEtag().equals(getResponseEtag());
        }
        return false;
    }

    /**
     * @return the requestEtag
     */
    public String getRequestEtag() {
        return mRequestEtag;
    }

    /**
     * @return the responseEtag
     */
    public String getResponseEtag() {
        return mResponseEtag;
    }

    /**
     * @param etag the requestEtag to set
     */
    public void setRequestEtag(String etag) {
        this.mRequestEtag = etag;
    }

}
