package com.ixnotia.admediation.common;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request with ETag support: sends the stored ETag as If-None-Match and keeps the one the
 * server answers with. A 304 answer has no body, so it arrives at the error listener, where
 * isEtagMatch() tells it apart from a real failure.
 */
public class DGAdJsonObjectRequest extends JsonObjectRequest {
    private String mRequestEtag;
    private String mResponseEtag;

    public DGAdJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // With no stored ETag, whether null or empty, the request is unconditional.
        if (mRequestEtag != null && !mRequestEtag.isEmpty()) {
            headers.put("If-None-Match", mRequestEtag);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Read before the body is parsed, so a 304 (no body) still leaves its ETag here.
        if (response.allHeaders != null) {
            for (Header header : response.allHeaders) {
                // Header names are compared ignoring case; if there are several ETag headers, the
                // last one wins.
                if ("ETag".equalsIgnoreCase(header.getName())) {
                    mResponseEtag = header.getValue();
                }
            }
        }
        return super.parseNetworkResponse(response);
    }

    public void setRequestEtag(String etag) {
        // Set this before the request is queued, because getHeaders reads it when the request is
        // sent.
        mRequestEtag = etag;
    }

    public String getResponseEtag() {
        return mResponseEtag;
    }

    /**
     * True when the server answered with the ETag that was sent: the cached copy is current.
     */
    public boolean isEtagMatch() {
        // The match is exact text, so a weak ETag (W/ prefix) matches only if the server returns
        // it in the same form.
        return mRequestEtag != null && mRequestEtag.equals(mResponseEtag);
    }
}
