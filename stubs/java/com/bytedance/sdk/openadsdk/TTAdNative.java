package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.standin.GMStandIn;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pangle SDK's TTAdNative: a draw-feed load fills, on the main looper, with one
 * express ad (see TTNativeExpressAd) priced as the stand-in's setup gives for the code id (see
 * GMStandIn), or fails when the slot has no code id. The code id's "ads" in the setup is how many
 * ads the fill's list holds (1 unless given; 0: an empty list, as the SDK gives without an ad), and
 * its "render_fail" makes them fail to render.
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
            JSONObject unit = GMStandIn.unit(adSlot.getCodeId());
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < unit.optInt("ads", 1); i++) {
                ads.add(new TTNativeExpressAd(mContext, GMStandIn.price(unit), unit.optBoolean("render_fail")));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
