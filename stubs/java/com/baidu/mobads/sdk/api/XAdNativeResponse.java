package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import com.standin.ads.PlainAd;

import java.util.List;

/**
 * Stand-in for the Baidu SDK's feed ad: a plain landing-page ad with stand-in texts and no image,
 * icon or logo URLs (nothing is fetched). registerViewForInteraction reports an exposure once the
 * ad view is on screen and a click for each tap on a click view or creative view, after which the
 * feed listener hears that the landing page the tap opened was closed.
 */
public class XAdNativeResponse implements NativeResponse {

    public static final int ACTION_LANDING_PAGE = 1;

    private final BaiduNativeManager.FeedAdListener mFeedListener;

    XAdNativeResponse(BaiduNativeManager.FeedAdListener feedListener) {
        mFeedListener = feedListener;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getDesc() {
        return "A plain ad from the Baidu stand-in";
    }

    @Override
    public String getTitle() {
        return "Stand-in ad";
    }

    @Override
    public int getAdActionType() {
        return ACTION_LANDING_PAGE;
    }

    public String getBaiduLogoUrl() {
        return null;
    }

    public String getAdLogoUrl() {
        return null;
    }

    public String getBrandName() {
        return "Stand-in";
    }

    /**
     * Always true here; the real check turns false once the ad has expired.
     */
    public boolean isAdAvailable(Context context) {
        return true;
    }

    public void registerViewForInteraction(View adView, List<View> clickViews,
                                           List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
                mFeedListener.onLpClosed();
            }
        };
        for (List<View> views : java.util.Arrays.asList(clickViews, creativeViews)) {
            if (views != null) {
                for (View view : views) {
                    if (view != null) {
                        view.setOnClickListener(click);
                    }
                }
            }
        }
        PlainAd.onAttached(adView, new Runnable() {
            @Override
            public void run() {
                listener.onADExposed();
            }
        });
    }
}
