/*
 * Adapts a single native feed ad from KsAdSDK into a banner for the GM custom adapter framework.
 * load reads the configured slot id and requests one native ad on a pool thread. On success it
 * switches to the UI thread, stores the first ad in ksFeedAd, builds the view through onAdSuccess
 * and bindCommonData, and then reports the load (with an ECPM when bidding). getAdView returns
 * that view, isReadyStatus depends only on ksFeedAd, and onDestroy clears ksFeedAd on the UI
 * thread; every failed request path ends in callLoadFail.
 */
package com.ads.demo.custom.ks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.demo.custom.Const;
import com.ads.demo.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsCustomerBanner extends GMCustomBannerAdapter {

    /**
     * Root of the inflated layout, assigned only in onAdSuccess, so getAdView returns null until a
     * load has succeeded.
     */
    private RelativeLayout convertView;
    /**
     * The one ad in use, written on the UI thread in load's callback and cleared on the UI thread
     * in onDestroy; its being non-null is all isReadyStatus checks.
     */
    private KsNativeAd ksFeedAd;

    public String TAG = "KsCustomerBanner";

    /**
     * Child views of convertView, looked up in onAdSuccess before binding, because bindCommonData
     * reads these fields directly rather than searching the layout.
     */
    ImageView mAdIcon;
    TextView mAdName;
    TextView mAdDesc;
    private RelativeLayout mAdContainer;
    ImageView mDislikeBtn;
    ImageView mAdLogoIcon;
    TextView mAdSourceDesc;
    ImageView mAdImage;
    private ViewGroup mAdVideoContainer;
    @Override
    public View getAdView() {

        return convertView;
    }

    /**
     * The surrounding try covers only handing the task to the thread pool; whatever the task does
     * happens later on a pool thread, and its failures are reported through the callbacks below.
     */
    @Override
    public void load(final Context context, GMAdSlotBanner adSlot, final GMCustomServiceConfig serviceConfig) {

        try {
            ThreadUtils.runOnThreadPool(new Runnable() {
                @Override
                public void run() {

                    // When the context is not an Activity, nothing is requested and the load fails.
                    if (context instanceof Activity){
                        String adnNetworkSlotId = serviceConfig.getADNNetworkSlotId();
                        if (!TextUtils.isEmpty(adnNetworkSlotId)){
                            // The slot id must be a decimal long, for example "12345" becomes
                            // 12345L.
                            long slotId = Long.parseLong(adnNetworkSlotId);
                            KsScene scene = new KsScene
                                    .Builder(slotId)
                                    .adNum(1)           // 请求广告数量
                                    .build();
                            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                                @Override
                                public void onError(int code, String msg) {
                                    // A null message falls back to Const.LOAD_ERROR with "no ad"
                                    // instead of the code the SDK gave.
                                    if (msg!=null){
                                        Log.i(TAG, "onNoAD errorCode = " + code + " errorMessage = " + msg);
                                        callLoadFail(new GMCustomAdError(code, msg));
                                    }else {
                                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                                    }
                                }

                                @Override
                                public void onNativeAdLoad(List<KsNativeAd> list) {
                                    Log.e("KsCustomerBanner", "onFeedAdLoad");
                                    if (list!=null&&!list.isEmpty()){
                                        // View inflation and binding must happen on the UI thread,
                                        // and ksFeedAd is also written here, which is the same
                                        // thread onDestroy uses to clear it.
                                        DGAdUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the first ad is used, matching adNum(1) in
                                                // the request.
                                                ksFeedAd = list.get(0);
                                                if (ksFeedAd != null){
                                                    // When bidding, the ad's ECPM is passed on, floored
                                                    // at zero: -1 becomes 0, while 35.5 stays 35.5.
                                                    // onAdSuccess runs before either callLoadSuccess, so
                                                    // the view already exists when the framework hears
                                                    // the ad is loaded.
                                                    if (isBidding()) {
                                                        double ecpm = ksFeedAd.getECPM();
                                                        if (ecpm < 0) {
                                                            ecpm = 0;
                                                        }
                                                        onAdSuccess(list);
                                                        callLoadSuccess(ecpm);
                                                    } else {
                                                        onAdSuccess(list);
                                                        callLoadSuccess();
                                                    }
                                                }else {
                                                    callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                                                }
                                            }
                                        });
                                    }else {
                                        Log.e("KSNativeAdAdapter", "onNativeAdLoad: no ad");
                                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                                    }
                                }
                            });
                        }else {
                            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                        }

                    }else {
                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                    }
                }
            });
        }catch (Exception e){
            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
        }
    }

    /**
     * Inflates native_item_single_image without a parent and caches its child views before binding
     * ksFeedAd. An exception during binding is swallowed, so load still reports success with a
     * partly filled view.
     */
    private void onAdSuccess(List<KsNativeAd> feedAds){
        convertView = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.native_item_single_image, null, false);

        mAdIcon = convertView.findViewById(R.id.app_icon);
        mAdName = convertView.findViewById(R.id.app_title);
        mAdDesc = convertView.findViewById(R.id.app_desc);
        mDislikeBtn = convertView.findViewById(R.id.ad_dislike);
        mAdLogoIcon = convertView.findViewById(R.id.ksad_logo_icon);
        mAdSourceDesc = convertView.findViewById(R.id.ksad_logo_text);
        mAdContainer = convertView.findViewById(R.id.ad_container);
        mAdImage = convertView.findViewById(R.id.ad_image);
        mAdVideoContainer = convertView.findViewById(R.id.video_container);
        try {
            bindCommonData(convertView, ksFeedAd);
        }catch (Exception e){

        }


    }

    /**
     * Registers the views with the SDK for click and show tracking, then fills the icon, title,
     * description and source label, and either the video area or the image area.
     */
    private void bindCommonData(ViewGroup adContainer, KsNativeAd feedAd){
        // 可点击区域：1 为默认区域，2 为图标、标题、描述区域
        Map<View, Integer> clickViews = new HashMap<>();
        clickViews.put(mAdContainer, 1);
        clickViews.put(mAdIcon, 2);
        clickViews.put(mAdName, 2);
        clickViews.put(mAdDesc, 2);
        clickViews.put(mAdImage, 1);
        clickViews.put(mAdContainer, 1);

        //绑定数据
        feedAd.registerViewForInteraction(DGAdUtils.getActivity(), adContainer, clickViews,
                new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ad) {
                        if (ad != null) {
                            Log.e("KsCustomerBanner", "onAdClicked");
                            callBannerAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(KsNativeAd ad) {
                        if (ad != null) {
                            Log.e("KsCustomerBanner", "onAdShow");
                            callBannerAdShow();
                        }
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }
                    @Override
                    public void onDownloadTipsDialogShow() {
                    }
                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }
                });

        //获取图标url
        String iconUrl = feedAd.getAppIconUrl();
        // Glide loads the icon only when the current activity exists and is not destroyed; the
        // icon stays visible even when that load is skipped.
        if (!TextUtils.isEmpty(iconUrl)){
            if (isActivityAvailable(DGAdUtils.getActivity())){
                Glide.with(DGAdUtils.getActivity()).load(iconUrl).into(mAdIcon);
            }
            mAdIcon.setVisibility(View.VISIBLE);
        }else {
            mAdIcon.setVisibility(View.GONE);
        }

        //interactionType为1时展示应用名称，否则展示产品名称
        if (feedAd.getInteractionType()==1){
            mAdName.setText(feedAd.getAppName());
        }else {
            mAdName.setText(feedAd.getProductName());
        }

        mAdDesc.setText(feedAd.getAdDescription());

        // The dislike button only reports a close to the framework; it leaves hiding or removing
        // the view to the caller.
        mDislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("KsCustomerBanner", "onAdClose");
                callBannerAdClosed();
            }
        });

        String sourceDesc = feedAd.getAdSource();
        // With no source text, both the label and its logo are hidden. Otherwise the logo is
        // loaded when the activity is usable, and the label shows the text in grey.
        if (TextUtils.isEmpty(sourceDesc)){
            mAdSourceDesc.setVisibility(View.GONE);
            mAdSourceDesc.setText("");
            mAdLogoIcon.setVisibility(View.GONE);
        } else {
            if (isActivityAvailable(DGAdUtils.getActivity())){
                //加载logo
                Glide.with(DGAdUtils.getActivity()).load(feedAd.getAdSourceLogoUrl(1)).into(mAdLogoIcon);
            }
            //修改颜色
            mAdSourceDesc.setTextColor(0xFF9C9C9C);
            mAdSourceDesc.setText(sourceDesc);
        }
        // Material type 1 shows the video container and hides the image; any other value does the
        // reverse.
        int materialType = ksFeedAd.getMaterialType();
        if (materialType == 1) {
            //视频类广告数据
            mAdVideoContainer.setVisibility(View.VISIBLE);
            mAdImage.setVisibility(View.GONE);
        } else {
            //图片类广告数据
            mAdImage.setVisibility(View.VISIBLE);
            mAdVideoContainer.setVisibility(View.GONE);
        }
        if (materialType == 1) {
            // A playback error empties the video container, so nothing is left showing in that
            // area.
            feedAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                @Override
                public void onVideoPlayStart() {
                }

                @Override
                public void onVideoPlayPause() {
                }

                @Override
                public void onVideoPlayResume() {
                }

                @Override
                public void onVideoPlayComplete() {
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    Log.e("KsCustomerBanner", "onVideoPlayError");
                    mAdVideoContainer.removeAllViews();
                }

                @Override
                public void onVideoPlayReady() {
                }
            });

            KsAdVideoPlayConfig ksAdVideoPlayConfig = new KsAdVideoPlayConfig.Builder()
                    .build();
            if (isActivityAvailable(DGAdUtils.getActivity())) {
                View videoView = feedAd.getVideoView(DGAdUtils.getActivity(), ksAdVideoPlayConfig);
                // The view is added only if it has no parent, since adding a View that already has
                // one throws IllegalStateException; the container is emptied first so only one
                // player is inside.
                if (videoView != null && videoView.getParent() == null) {
                    //广告类PlayView播放View
                    mAdVideoContainer.removeAllViews();
                    mAdVideoContainer.addView(videoView);
                }
            }

        } else {
            // Only the first image is shown, and only when it is non-null and valid; otherwise
            // mAdImage stays empty.
            if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
                KsImage image = feedAd.getImageList().get(0);
                if (image == null || !image.isValid()) {
                    //图片不可用
                } else {
                    //图片尺寸正常
                    if (isActivityAvailable(DGAdUtils.getActivity())) {
                        Glide.with(DGAdUtils.getActivity()).load(image.getImageUrl()).into(mAdImage);
                    }
                }
            }
        }
        Log.e("KsCustomerBanner", "materialType = " + materialType);
    }

    /**
     * Bidding mode means the framework's bidding type equals 1, and in that mode load passes an
     * ECPM to callLoadSuccess.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // Reports ready as soon as an ad is stored, whether or not binding its view succeeded.
        if (ksFeedAd != null){
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }else {
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Clearing on the UI thread keeps it on the same thread where load's callback sets
        // ksFeedAd.
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (ksFeedAd!=null){
                    ksFeedAd = null;
                }
            }
        });

    }

    /**
     * Guards every Glide load and getVideoView call: with a null or destroyed activity, images and
     * video are skipped.
     */
    public boolean isActivityAvailable(Activity activity){
        if (activity==null){
            return false;
        }
        return !activity.isDestroyed();
    }


}
