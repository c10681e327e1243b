/*
 * Adapts a native feed ad from the bundled ad SDK into a banner for the mediation framework's
 * custom-adapter API. load runs on a thread pool and checks for an Activity context and a slot id
 * before it requests feed ads. On a non-empty result it reports success, and then onAdSuccess
 * builds a RelativeLayout from the first ad, which getAdView hands back. The shared fields nrAd
 * and convertView get an ad only in onAdSuccess, so getAdView returns null and isReadyStatus
 * reports not ready until a load has succeeded. Clicks, exposures and the dislike button are
 * forwarded as banner click, show and close events.
 */
package com.ads.demo.custom.bd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ads.demo.custom.Const;
import com.ads.demo.util.ThreadUtils;
import com.androidquery.AQuery;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;

import java.util.ArrayList;
import java.util.List;

public class BdCustomerBanner extends GMCustomBannerAdapter {
public String TAG = "KsCustomerBanner";
private BaiduNativeManager mBaiduNativeManager;
private RelativeLayout convertView;
ImageView mDislikeBtn;
/**
 * Same object as the first list entry, cast to the extended response type so that the logo and
 * brand getters and registerViewForInteraction can be reached. onDestroy clears it.
 */
private XAdNativeResponse nrAd;

@Override
public void load(Context context, GMAdSlotBanner gmAdSlotBanner, GMCustomServiceConfig gmCustomServiceConfig) {
    // Catches only failures raised while scheduling the task. Exceptions thrown later inside the
    // pooled Runnable do not reach this catch.
    try {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Only an Activity context starts a request. Any other context fails the load.
                if (context instanceof Activity) {
                    Log.e("KsCustomerBanner", "KsCustomerBanner");

                    String adnNetworkSlotId = gmCustomServiceConfig.getADNNetworkSlotId();
                    // TextUtils.isEmpty treats null and "" alike, so either value fails the load
                    // before any SDK object is created.
                    if (TextUtils.isEmpty(adnNetworkSlotId)) {
                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                        return;
                    }

                    //1.实例化
                    mBaiduNativeManager = new BaiduNativeManager(context, adnNetworkSlotId);
                    //2.设置参数
                    RequestParameters requestParameters = new RequestParameters.Builder()
                            .downloadAppConfirmPolicy(1)
                            .build();
                    //3.设置回调
                    BaiduNativeManager.FeedAdListener feedAdListener = new BaiduNativeManager.FeedAdListener() {
                        @Override
                        public void onNativeLoad(List<NativeResponse> list) {
                            // callLoadSuccess runs before onAdSuccess, so the view is built after
                            // the framework has been told that the load succeeded. A null or empty
                            // list is treated as a failure.
                            if (list != null && list.size() > 0) {
                                //广告请求成功
                                callLoadSuccess();
                                onAdSuccess(list);
                            } else {
                                callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                            }
                        }

                        @Override
                        public void onNativeFail(int code, String msg) {
                            // The SDK's code and message are only logged. The framework always
                            // receives the generic LOAD_ERROR.
                            Log.w(TAG, "onLoadFail reason:" + msg + "errorCode:" + code);
                            //广告请求失败
                            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                        }

                        @Override
                        public void onNoAd(int code, String msg) {
                            Log.i(TAG, "onNoAd reason:" + msg);
                            // A non-null message passes the SDK's own code and text through. A
                            // null message falls back to the generic error.
                            if (msg != null) {
                                Log.i(TAG, "onNoAD errorCode = " + code + " errorMessage = " + msg);
                                callLoadFail(new GMCustomAdError(code, msg));
                            } else {
                                callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                            }
                        }

                        @Override
                        public void onLpClosed() {
                            Log.i(TAG, "onLpClosed.");
                        }

                        @Override
                        public void onVideoDownloadFailed() {

                        }

                        @Override
                        public void onVideoDownloadSuccess() {

                        }

                    };

                    //4.调用loadAd请求广告
                    mBaiduNativeManager.loadFeedAd(requestParameters, feedAdListener);

                } else {
                    callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                }
            }
        });
    } catch (Exception e) {
        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
    }
}

@Override
public View getAdView() {
    return convertView;
}

/**
 * Uses only the first entry, and the caller has already checked that the list is non-empty.
 * Inflates without a parent, using the context from DGAdUtils rather than the load context, then
 * fills the icon, image, texts and logos through AQuery.
 */
private void onAdSuccess(final List<NativeResponse> ads) {
    NativeResponse response = ads.get(0);
    this.nrAd = (XAdNativeResponse) response;

    convertView = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.feed_native_bd_big_icon, null,
            false);
    mDislikeBtn = convertView.findViewById(R.id.ad_dislike);

    //设置当前广告数据
    AQuery aq = new AQuery(convertView);
    //设置icon
    aq.id(R.id.app_icon).image(response.getIconUrl(), false, true);
    //设置主图
    aq.id(R.id.ad_image).image(response.getImageUrl(), false, true);

    aq.id(R.id.app_desc).text(response.getDesc());
    aq.id(R.id.app_title).text(response.getTitle());

    aq.id(R.id.bd_ad_logo).image(this.nrAd.getBaiduLogoUrl(), false, true);
    aq.id(R.id.bd_ad_logo_icon).image(this.nrAd.getAdLogoUrl(), false, true);
    aq.id(R.id.bd_ad_logo_text).text(this.nrAd.getBrandName());

    List<View> clickViews = new ArrayList<>(); // 可点击的View列表
    List<View> creativeViews = new ArrayList<>(); // 可被点击的创意元素View列表,视频容器类广告不设置该参数
    // Only the root layout is registered as clickable and the creative list stays empty, so a tap
    // anywhere on the inflated view is handed to the SDK as an ad click.
    clickViews.add(convertView);
    this.nrAd.registerViewForInteraction(convertView, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
        @Override
        public void onAdClick() {
            //广告被点击
            Log.i(TAG, "onAdClick:" + BdCustomerBanner.this.nrAd.getTitle());
            callBannerAdClicked();
        }

        @Override
        public void onAdUnionClick() {
            Log.i(TAG, "onADUnionClick");
        }

        @Override
        public void onADStatusChanged() {

        }

        @Override
        public void onADExposed() {
            //广告曝光成功, 可在此时进行广告已曝光的营销动作的追踪
            Log.i(TAG, "onADExposed:" + BdCustomerBanner.this.nrAd.getTitle() + ", actionType = " + BdCustomerBanner.this.nrAd.getAdActionType());
            // Exposure, not load, drives the framework's show event.
            callBannerAdShow();
        }

        @Override
        public void onADExposureFailed(int reason) {
            //广告曝光失败
            Log.i(TAG, "onADExposureFailed: " + reason);
        }

    });

    // The dislike button only reports a close. The view is not removed or hidden here.
    mDislikeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("KsCustomerBanner", "onAdClose");
            callBannerAdClosed();
        }
    });
}

/**
 * True when the framework's bidding type equals 1.
 */
public boolean isBidding() {
    return getBiddingType() == 1;
}

@Override
public GMAdConstant.AdIsReadyStatus isReadyStatus() {
    try {
        // Ready only after a successful load, and only while the SDK reports the ad available for
        // the Activity from DGAdUtils. Any exception counts as not ready.
        if (nrAd != null && nrAd.isAdAvailable(DGAdUtils.getActivity())) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    } catch (Exception e) {
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy");
    // Clearing nrAd is posted to the UI thread, so isReadyStatus can still see the old ad until
    // that runnable runs. Only the reference is dropped, and convertView keeps its last value.
    ThreadUtils.runOnUIThread(new Runnable() {
        @Override
        public void run() {
            if (nrAd != null) {
                nrAd = null;
            }
        }
    });
}
}
