package com.bytedance.msdk.api.v2.ad.custom;

import com.bytedance.msdk.api.AdError;

/**
 * Stand-in for the GroMore SDK's GMCustomAdError: why a custom network's adapter could not load.
 */
public class GMCustomAdError extends AdError {

    public GMCustomAdError(int code, String message) {
        super(code, message);
    }
}
