package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.standin.ads.PlainAd;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kuaishou SDK's native ad: a plain image ad (material type MATERIAL_IMAGE) with
 * stand-in texts, no icon, no source and one image without a URL, so nothing is fetched; its price
 * is the fixed stand-in eCPM STAND_IN_ECPM (in fen). registerViewForInteraction reports a show
 * once the container is on screen and a click for each tap on a registered view.
 */
public class KsNativeAd {

    public static final int STAND_IN_ECPM = 1000;
    public static final int MATERIAL_VIDEO = 1;
    public static final int MATERIAL_IMAGE = 2;
    public static final int INTERACTION_APP = 1;
    public static final int INTERACTION_LANDING_PAGE = 2;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayReady();
    }

    private VideoPlayListener mVideoPlayListener;

    public int getECPM() {
        return STAND_IN_ECPM;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container,
                                           Map<View, Integer> clickViews,
                                           final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        for (View view : clickViews.keySet()) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, KsNativeAd.this);
                    }
                });
            }
        }
        PlainAd.onAttached(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(KsNativeAd.this);
            }
        });
    }

    public String getAppIconUrl() {
        return null;
    }

    public int getInteractionType() {
        return INTERACTION_LANDING_PAGE;
    }

    public String getAppName() {
        return "Stand-in app";
    }

    public String getProductName() {
        return "Stand-in ad";
    }

    public String getAdDescription() {
        return "A plain ad from the Kuaishou stand-in";
    }

    public String getAdSource() {
        return null;
    }

    public String getAdSourceLogoUrl(int type) {
        return null;
    }

    public int getMaterialType() {
        return MATERIAL_IMAGE;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        mVideoPlayListener = listener;
    }

    /** A plain "AD" block standing for the video player. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return PlainAd.block(context, PlainAd.COLOR_BANNER, "AD");
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(null));
    }
}
