package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

/**
 * Stand-in for the GroMore SDK's GMNativeExpressAdListener: what a rendered express native ad
 * reports.
 */
public interface GMNativeExpressAdListener {

    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(float width, float height);

    void onAdClick();

    void onAdShow();
}
