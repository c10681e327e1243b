package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.standin.ads.PlainAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu SDK's native ad manager: a feed request is answered on the main looper
 * with one plain stand-in ad (XAdNativeResponse); it fails only without an ad place id. The ad's
 * landing page, opened by a tap, is not shown: it counts as closed at once (onLpClosed).
 */
public class BaiduNativeManager {

    public static final int ERROR_NO_AD_PLACE_ID = 1040001;

    private final String mAdPlaceId;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int code, String msg);

        void onNoAd(int code, String msg);

        void onLpClosed();

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
        mAdPlaceId = adPlaceId;
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdPlaceId)) {
                    listener.onNativeFail(ERROR_NO_AD_PLACE_ID, "no ad place id");
                    return;
                }
                List<NativeResponse> ads = new ArrayList<>();
                ads.add(new XAdNativeResponse(listener));
                listener.onNativeLoad(ads);
            }
        });
    }
}
