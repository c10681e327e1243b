/*
 * Adapts a unified native ad from the bundled ad SDK into a banner for the mediation framework.
 * load builds the ad manager on a thread pool and requests ads. When ads arrive, success (with an
 * eCPM under bidding) and view building are posted to the UI thread, where onAdSuccess inflates
 * the layout, caches its child views in fields and calls showAd. showAd fills the texts, chooses
 * the video or image path by ad pattern type, binds the clickable views and forwards exposure,
 * click and dislike events. For video ads, playback is bound only once the ad is exposed.
 */
package com.ads.demo.custom.gdt;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ads.demo.custom.Const;
import com.ads.demo.util.ThreadUtils;
import com.androidquery.AQuery;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeBanner extends GMCustomBannerAdapter {
private static final String TAG = "TMediationSDK_DEMO_" + GdtNativeBanner.class.getSimpleName();
/**
 * The ad currently shown. onAdSuccess writes it, isReadyStatus and the listeners read it, and
 * onDestroy destroys it and sets it to null.
 */
private NativeUnifiedADData nativeUnifiedADData;
private RelativeLayout convertView;
private ImageView mDislikeBtn;
private NativeUnifiedAD mAdManager;
/**
 * Ad container found inside convertView. The AQuery lookups in showAd are scoped to this
 * container, and bindAdToView receives it as the ad root.
 */
private NativeAdContainer root;
private AQuery aq;
private MediaView mMediaView;
private VideoOption videoOption;
private ImageView adImage;

/**
 * Does nothing until a first ad exists. On later loads it clears the logo, poster, title and
 * description views through the AQuery made for the previous ad, and it ignores any exception.
 */
private void resetAdViews() {
    try {
        if (null == nativeUnifiedADData) {
            return;
        }
        aq.id(R.id.img_logo).clear();
        aq.id(R.id.img_poster).clear();
        aq.id(R.id.text_title).clear();
        aq.id(R.id.text_desc).clear();
    } catch (Exception e) {

    }
}

/**
 * Keeps only the first ad. The layout is inflated without a parent, using the Activity from
 * DGAdUtils, and the four child views are looked up once so that showAd and bindMediaView can
 * reuse them.
 */
private void onAdSuccess(final List<NativeUnifiedADData> ads) {
    nativeUnifiedADData = ads.get(0);
    convertView = (RelativeLayout) LayoutInflater.from(DGAdUtils.getActivity()).inflate(R.layout.feed_native_ylh_big_icon, null,
            false);
    mDislikeBtn = convertView.findViewById(R.id.ad_dislike);
    adImage = convertView.findViewById(R.id.ad_image);
    root = convertView.findViewById(R.id.nc_root);
    mMediaView = convertView.findViewById(R.id.gdt_media_view);
    showAd();
}

private void showAd() {
    // A fresh AQuery is created for each ad and stored, so resetAdViews can clear the same views
    // before the next load.
    aq = new AQuery(root);
    aq.id(R.id.app_icon).image(nativeUnifiedADData.getIconUrl(), false, true);

    aq.id(R.id.app_desc).text(nativeUnifiedADData.getDesc());
    aq.id(R.id.app_title).text(nativeUnifiedADData.getTitle());

    int adPatternType = nativeUnifiedADData.getAdPatternType();
    List<View> clickableViews = new ArrayList<>();
    List<ImageView> imageViewList = new ArrayList<>();
    // Video ads show the MediaView and make it clickable. Every other pattern type loads getImgUrl
    // into the image view, shows it, and binds that ImageView to the SDK. For example, a
    // NATIVE_VIDEO ad hides ad_image, and clickableViews starts as [mMediaView].
    if (adPatternType == AdPatternType.NATIVE_VIDEO) {
        clickableViews.add(mMediaView);
        mMediaView.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.GONE);
    } else {
        aq.id(R.id.ad_image).image(nativeUnifiedADData.getImgUrl(), false, true);
        clickableViews.add(adImage);
        imageViewList.add(convertView.findViewById(R.id.ad_image));
        mMediaView.setVisibility(View.GONE);
        adImage.setVisibility(View.VISIBLE);
        nativeUnifiedADData.bindImageViews(imageViewList, 0);
    }
    // rl_container is clickable for both pattern types, in addition to the media or image view.
    clickableViews.add(convertView.findViewById(R.id.rl_container));
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 20);
    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    // Only the views collected above are handed to the SDK as clickable, and the container root,
    // not convertView, is bound as the ad view.
    nativeUnifiedADData.bindAdToView(DGAdUtils.getActivity(), root, null, clickableViews);
    nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
        @Override
        public void onADExposed() {
            // The show event is reported before video binding. For NATIVE_VIDEO, bindMediaView
            // then attaches playback to mMediaView and starts it.
            callBannerAdShow();
            if (nativeUnifiedADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                bindMediaView(nativeUnifiedADData);
            }
        }

        @Override
        public void onADClicked() {
            Log.e("GdtNativeBanner", "onADClicked");
            callBannerAdClicked();
        }

        @Override
        public void onADError(AdError error) {
            // Ad errors are only logged and are not forwarded to the framework.
            Log.e("GdtNativeBanner", "onADError");
        }

        @Override
        public void onADStatusChanged() {

        }
    });

    mDislikeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("GdtNativeBanner", "onAdClose");
            callBannerAdClosed();
        }
    });
}


@Override
public View getAdView() {
    return convertView;
}


@Override
public void load(final Context context, GMAdSlotBanner gmAdSlotBanner, final GMCustomServiceConfig gmCustomServiceConfig) {
    try {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The manager is created with the Activity from DGAdUtils rather than the load
                // context. The slot id is passed as given, with no empty check.
                mAdManager = new NativeUnifiedAD(DGAdUtils.getActivity(), gmCustomServiceConfig.getADNNetworkSlotId(), new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> adDataList) {
                        Log.e("GdtNativeBanner", "onADLoaded");
                        if (adDataList != null && adDataList.size() > 0) {
                            // Success and view building are posted to the UI thread. An empty list
                            // fails the load.
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Under bidding, a negative eCPM is clamped to 0 before it is
                                    // reported. A getECPM() of -1 yields callLoadSuccess(0.0),
                                    // while 150 passes through as 150.0.
                                    if (isBidding()) {
                                        double ecpm = adDataList.get(0).getECPM();
                                        if (ecpm < 0) {
                                            ecpm = 0;
                                        }
                                        callLoadSuccess(ecpm);
                                        Log.e("GdtNativeBanner", "ecpm----" + ecpm);
                                    } else {
                                        callLoadSuccess();
                                    }
                                    // Runs after success is reported, on the UI thread, so the
                                    // view exists only after the framework has been told that the
                                    // ad loaded.
                                    onAdSuccess(adDataList);
                                }
                            });
                        } else {
                            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        if (error != null) {
                            Log.e("GdtNativeBanner", "adError" + error.getErrorMsg() + error.getErrorCode());
                            // The SDK's error code and message are passed through when present. A
                            // null error falls back to the generic LOAD_ERROR.
                            callLoadFail(new GMCustomAdError(error.getErrorCode(), error.getErrorMsg()));
                        } else {
                            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                        }
                    }
                });
                // The video duration bounds of 10 and 30 and resetAdViews, which clears the
                // previous ad's views, all run before loadData.
                mAdManager.setMinVideoDuration(10);
                mAdManager.setMaxVideoDuration(30);
                resetAdViews();
                // Passes 1 to loadData, and onAdSuccess uses only the first returned item.
                mAdManager.loadData(1);
            }
        });
    } catch (Exception e) {
        // Only failures while scheduling the task are caught here. Exceptions inside the pooled
        // Runnable do not reach this catch.
        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
    }

}

@Override
public GMAdConstant.AdIsReadyStatus isReadyStatus() {
    try {
        // Ready after a successful load while the SDK reports the data valid. Any exception counts
        // as not ready.
        if (nativeUnifiedADData != null && nativeUnifiedADData.isValid()) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    } catch (Exception e) {
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }
}

/**
 * Pause and resume only log after the base call. Video playback is not paused or resumed here.
 */
@Override
public void onPause() {
    super.onPause();
    Log.e("GdtNativeBanner", "onPause");
}

@Override
public void onResume() {
    super.onResume();
    Log.e("GdtNativeBanner", "onResume");
}

@Override
public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy");
    // Destroy and nulling are posted to the UI thread, the same thread on which onAdSuccess set
    // the field.
    ThreadUtils.runOnUIThread(new Runnable() {
        @Override
        public void run() {
            if (nativeUnifiedADData != null) {
                nativeUnifiedADData.destroy();
                nativeUnifiedADData = null;
            }
        }
    });
}

/**
 * True when the framework's bidding type equals 1. In that case load reports an eCPM along with
 * success.
 */
public boolean isBidding() {
    return getBiddingType() == 1;
}


/**
 * Called from onADExposed for video ads. It builds a default VideoOption, stores it in a field,
 * binds the shared mMediaView and starts playback right away.
 */
private void bindMediaView(NativeUnifiedADData unifiedADData) {
    videoOption = new VideoOption.Builder().build();
    Log.e("GdtNativeBanner", "bindMediaView");
    // The media callbacks only log. Video errors and completion are not reported to the framework.
    unifiedADData.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {

        @Override
        public void onVideoInit() {
            Log.e(TAG, "onVideoInit: ");
        }

        @Override
        public void onVideoLoading() {
            Log.e(TAG, "onVideoLoading: ");
        }

        @Override
        public void onVideoReady() {
            Log.e(TAG, "onVideoReady");

        }

        @Override
        public void onVideoStart() {
            Log.e(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.e(TAG, "onVideoPause: ");
        }

        @Override
        public void onVideoLoaded(int videoDuration) {
            Log.e(TAG, "onVideoLoaded: ");

        }

        @Override
        public void onVideoResume() {
            Log.e(TAG, "onVideoResume: ");
        }

        @Override
        public void onVideoCompleted() {
            Log.e(TAG, "onVideoCompleted: ");
        }

        @Override
        public void onVideoError(AdError error) {
            Log.e(TAG, "onVideoError: ");
        }

        @Override
        public void onVideoStop() {
            Log.e(TAG, "onVideoStop");
        }

        @Override
        public void onVideoClicked() {
            Log.e(TAG, "onVideoClicked");
        }

    });
    unifiedADData.startVideo();

}
}
