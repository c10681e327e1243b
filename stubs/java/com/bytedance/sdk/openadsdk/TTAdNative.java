package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.standin.GMStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pangle SDK's TTAdNative: a draw-feed load fills, on the main looper, with one
 * express ad (see TTNativeExpressAd) priced as the stand-in's setup gives for the code id (see
 * GMStandIn), or fails when the slot has no code id.
 */
public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public void loadExpressDrawFeedAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        GMStandIn.post(() -> {
            if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(GMStandIn.ERROR_NO_UNIT, "no code id");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            ads.add(new TTNativeExpressAd(mContext, GMStandIn.price(GMStandIn.unit(adSlot.getCodeId()))));
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
