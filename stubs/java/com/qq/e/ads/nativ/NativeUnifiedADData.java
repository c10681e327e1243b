package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.standin.ads.PlainAd;

import java.util.List;

/**
 * Stand-in for the GDT SDK's native ad data: a plain image ad (NATIVE_2IMAGE_2TEXT) with stand-in
 * texts and no image or icon URLs (nothing is fetched), at the fixed stand-in eCPM STAND_IN_ECPM
 * (in fen). bindImageViews fills the image views with a solid placeholder; bindAdToView reports an
 * exposure once the container is on screen, and a tap on a bound click or CTA view is a click.
 */
public class NativeUnifiedADData {

    public static final int STAND_IN_ECPM = 1000;

    private NativeADEventListener mEventListener;
    private boolean mValid = true;

    public int getECPM() {
        return STAND_IN_ECPM;
    }

    public int getAdPatternType() {
        return AdPatternType.NATIVE_2IMAGE_2TEXT;
    }

    public String getTitle() {
        return "Stand-in ad";
    }

    public String getDesc() {
        return "A plain ad from the GDT stand-in";
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getCTAText() {
        return null;
    }

    /**
     * Only destroy makes an ad invalid here; in the GDT SDK a loaded ad also becomes invalid once
     * it expires.
     */
    public boolean isValid() {
        return mValid;
    }

    public void bindAdToView(Context context, NativeAdContainer container,
                             FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        bindAdToView(context, container, logoParams, clickViews, null);
    }

    public void bindAdToView(Context context, NativeAdContainer container,
                             FrameLayout.LayoutParams logoParams, List<View> clickViews,
                             List<View> customClickViews) {
        bindClicks(clickViews);
        bindClicks(customClickViews);
        PlainAd.onAttached(container, new Runnable() {
            @Override
            public void run() {
                if (mValid && mEventListener != null) {
                    mEventListener.onADExposed();
                }
            }
        });
    }

    public void bindCTAViews(List<View> ctaViews) {
        bindClicks(ctaViews);
    }

    private void bindClicks(List<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mValid && mEventListener != null) {
                            mEventListener.onADClicked();
                        }
                    }
                });
            }
        }
    }

    public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(PlainAd.COLOR_BANNER));
            }
        }
    }

    /** The stand-in ads are images: a media view gets no video and reports nothing. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
    }

    public void startVideo() {
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mEventListener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void destroy() {
        mValid = false;
        mEventListener = null;
    }
}
