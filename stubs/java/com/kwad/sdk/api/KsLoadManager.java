package com.kwad.sdk.api;

import com.standin.ads.PlainAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kuaishou SDK's load manager: a native-ad request is answered on the main looper
 * with adNum plain stand-in ads (KsNativeAd); it fails only without a position id (0).
 */
public class KsLoadManager {

    public static final int ERROR_NO_POS_ID = 40003;

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (scene == null || scene.posId == 0) {
                    listener.onError(ERROR_NO_POS_ID, "no position id");
                    return;
                }
                List<KsNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, scene.adNum); i++) {
                    ads.add(new KsNativeAd());
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }
}
