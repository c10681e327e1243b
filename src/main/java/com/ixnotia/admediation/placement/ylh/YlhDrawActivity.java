/*
 * Shows the native ad data held by the DGYLHDrawPlacement singleton in a full-screen activity.
 * onCreate fetches the placement and its NativeUnifiedADData and finishes at once if either is
 * null. showAd then fills the text and images for the ad's pattern type and binds the views to the
 * SDK, and it shows either a call-to-action button or a download button. Exposure, click and error
 * events from the SDK are forwarded to the placement, and onDestroy hands the ad data back through
 * destroyADData.
 */
package com.ixnotia.admediation.placement.ylh;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ixnotia.admediation.base.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class  YlhDrawActivity extends Activity {
    private NativeAdContainer mContainer;
    private Button mCTAButton,mDownloadButton;
    private ImageView mImagePoster, ivDislike;
    private MediaView mMediaView;
    private NativeUnifiedADData adData;
    private boolean mPreloadVideo = false; // 预加载素材视频
    private boolean mIsLoadAndShow;
    private VideoOption videoOption;
    private AQuery mAQuery;
    private DGYLHDrawPlacement placement;
    private String TAG = "YlhDrawActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to run before setContentView;
        // overridePendingTransition(0, 0) turns off the opening animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        hideSystemUI();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ylh_draw);

        placement  = DGYLHDrawPlacement.getInstance();
        // With no placement or no ad data there is nothing to show, so the activity ends at once.
        // When only the data is null, onDestroy still calls destroyADData because placement is
        // set.
        if (placement == null){
            finish();
            return;
        }
        NativeUnifiedADData data = placement.getADData();
        initView();
        adData = data;
        if (adData == null) {
            finish();
            return;
        }
        initAd(adData);

    }

    private void initView() {
        mCTAButton = findViewById(R.id.btn_cta);
        mDownloadButton = findViewById(R.id.btn_download);
        mImagePoster = findViewById(R.id.img_poster);
        mMediaView = findViewById(R.id.gdt_media_view);
        mContainer = findViewById(R.id.native_ad_container);
        ivDislike = findViewById(R.id.iv_dislike);
        // AQuery looks up ids relative to the root view, so every id used in renderAdUi must lie
        // inside that view.
        mAQuery = new AQuery(findViewById(R.id.root));

        // The dislike icon only closes the screen; the only placement call that follows is
        // destroyADData in onDestroy.
        ivDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("YlhDrawActivity", "ivDislike");
                finish();
            }
        });
    }


    private void initAd(NativeUnifiedADData data) {
        if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO && mIsLoadAndShow) {
            showAd();
            mIsLoadAndShow = false;
        }
        showAd();
    }

    private void showAd() {
        // Text is filled first and the SDK bindings are set up after it. Only the download button
        // goes in clickableViews, while the CTA button is bound separately through bindCTAViews.
        renderAdUi(adData);

        List<View> clickableViews = new ArrayList<>();

        clickableViews.add(mDownloadButton);

        Log.e(TAG, "getAdPatternType" +adData.getAdPatternType());
        Log.e(TAG, "getIconUrl" +adData.getImgUrl());
        Log.e(TAG, "getTitle"+ adData.getTitle());
        Log.e(TAG, "getDesc"+ adData.getDesc());

        List<ImageView> images = new ArrayList<>();
        List<View> containers = new ArrayList<>();

        // Image patterns fill both lists: the 1- and 2-image patterns use the single poster, and
        // the 3-image pattern uses its container plus three image views. A video or any other
        // pattern leaves both lists empty.
        if(adData.getAdPatternType()==AdPatternType.NATIVE_2IMAGE_2TEXT||adData.getAdPatternType()==AdPatternType.NATIVE_1IMAGE_2TEXT){
            containers.add(mImagePoster);
            images.add(mImagePoster);

        }
        else if(adData.getAdPatternType()==AdPatternType.NATIVE_3IMAGE){
            containers.add(findViewById(R.id.native_3img_ad_container));

            images.add(findViewById(R.id.img_1));
            images.add(findViewById(R.id.img_2));
            images.add(findViewById(R.id.img_3));

        }

        adData.bindAdToView(this, mContainer, null, containers, clickableViews);

        // A non-empty image list means an image pattern, so the SDK fills those views. A video
        // pattern instead hides the poster, shows the media view, and starts playback in
        // bindMediaView.
        if (!images.isEmpty()) {
            adData.bindImageViews(images, 0);
        } else if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            bindMediaView(adData);
            mImagePoster.setVisibility(View.GONE);
            mMediaView.setVisibility(View.VISIBLE);

        }
        else if(adData.getAdPatternType()==AdPatternType.NATIVE_2IMAGE_2TEXT||adData.getAdPatternType()==AdPatternType.NATIVE_1IMAGE_2TEXT){
            containers.add(mImagePoster);

        }else {
            containers.add(findViewById(R.id.native_3img_ad_container));

        }
        // The download button shows the SDK's button text; onADStatusChanged below sets it again
        // each time the ad's status changes.
        mDownloadButton.setText(adData.getButtonText());
        List<View> ctaViews = new ArrayList<>();
        ctaViews.add(mCTAButton);
        adData.bindCTAViews(ctaViews);
        String text = adData.getCTAText();
        // Only one of the two buttons is visible: a non-empty CTA text shows the CTA button,
        // otherwise the download button is shown. INVISIBLE keeps the hidden button's layout
        // space, so the other views stay in place.
        if (!TextUtils.isEmpty(text)) {
            mCTAButton.setText(text);
            mCTAButton.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.INVISIBLE);
        } else {
            mCTAButton.setVisibility(View.INVISIBLE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        adData.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
                Log.d(TAG, "onComplainSuccess ");
            }
        });
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(TAG, "onADExposed: ");
                placement.onPlacementImpression();
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: " );
                placement.onPlacementClick();
            }

            @Override
            public void onADError(AdError error) {
                Log.d(TAG,
                        "onADError error code :" + error.getErrorCode() + "  error msg: "
                                + error.getErrorMsg());
                // An ad error reports a failed show and closes the activity, which then runs
                // onDestroy and destroyADData.
                placement.onPlacementFailedToShow();
                finish();
            }

            @Override
            public void onADStatusChanged() {
                Log.e(TAG, "onADStatusChanged: " );
                mDownloadButton.setText(adData.getButtonText());
            }
        });
    }

    private void renderAdUi(NativeUnifiedADData data) {
        // Each pattern writes to its own views. The 3-image layout has separate title and
        // description ids. The video and 2-image patterns show the poster and load the icon with
        // AQuery's memory cache off and file cache on. The 1-image pattern clears the poster's
        // current image. Other pattern types get no text.
        switch (data.getAdPatternType()) {
            case AdPatternType.NATIVE_3IMAGE:
                mAQuery.id(R.id.native_3img_title).text(data.getTitle());
                mAQuery.id(R.id.native_3img_desc).text(data.getDesc());
                break;
            case AdPatternType.NATIVE_2IMAGE_2TEXT:
            case AdPatternType.NATIVE_VIDEO:
                mImagePoster.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.img_logo).image(data.getIconUrl(), false, true);
                mAQuery.id(R.id.text_title).text(data.getTitle());
                mAQuery.id(R.id.text_desc).text(data.getDesc());
                break;
            case AdPatternType.NATIVE_1IMAGE_2TEXT:
                mAQuery.id(R.id.img_poster).clear();
                mAQuery.id(R.id.text_title).text(data.getTitle());
                mAQuery.id(R.id.text_desc).text(data.getDesc());
                break;
        }
    }

    private void bindMediaView(NativeUnifiedADData data) {
        // A default VideoOption is used. The media listener only logs, so video events are not
        // reported to the placement, and startVideo begins playback right after binding.
        videoOption = new VideoOption.Builder().build();

        data.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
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
                Log.e(TAG, "onVideoReady" );
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                Log.e(TAG, "onVideoLoaded: " );
            }

            @Override
            public void onVideoStart() {
                Log.e(TAG, "onVideoStart" );
            }

            @Override
            public void onVideoPause() {
                Log.e(TAG, "onVideoPause: " );
            }

            @Override
            public void onVideoResume() {
                Log.e(TAG, "onVideoResume: " );
            }

            @Override
            public void onVideoCompleted() {
                Log.e(TAG, "onVideoCompleted: " );
            }

            @Override
            public void onVideoError(AdError error) {
                Log.e(TAG, "onVideoError: " );
            }

            @Override
            public void onVideoStop() {
                Log.e(TAG, "onVideoStop" );
            }
            @Override
            public void onVideoClicked() {
                Log.e(TAG, "onVideoClicked" );
            }
        });
        data.startVideo();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // placement is null only when onCreate found no placement. Otherwise the ad data is
        // released here whether the activity closed through dislike, back, or an ad error.
        if(placement!=null){
            placement.destroyADData();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void hideSystemUI() {
        // The immersive flags need API 19 (KITKAT), so older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Keep the app content from appearing under the nav bar.
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

    }
}
