package com.tradplus.ads.open.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.standin.ads.PlainAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.standin.TPStandIn;
import com.tradplus.ads.standin.TPUnitAd;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TradPlus SDK's TPBanner: a view that, on loadAd, shows a plain "AD" block
 * (height from the custom param "height" in dp, default DEFAULT_HEIGHT_DP) and reports loaded,
 * then impression, on the main looper; a tap on the block is a click. Price and bucket come from
 * the stand-in setup (TPStandIn). A load fails only without a unit id.
 */
public class TPBanner extends FrameLayout {

    public static final int DEFAULT_HEIGHT_DP = 50;

    private BannerAdListener mListener;
    private LoadAdEveryLayerListener mLayerListener;
    private Map<String, Object> mCustomParams = new HashMap<>();

    public TPBanner(Context context) {
        super(context);
        GlobalTradPlus.getInstance().setActivity(context);
    }

    public void setCustomParams(Map<String, Object> customParams) {
        mCustomParams = customParams != null ? customParams : new HashMap<String, Object>();
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        mLayerListener = listener;
    }

    public void setAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void loadAd(final String adUnitId) {
        JSONObject unit = TPStandIn.unit(adUnitId);
        final TPAdInfo info = TPStandIn.adInfo(adUnitId, unit, TPStandIn.SOURCE_STAND_IN);
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (mLayerListener != null) {
                    mLayerListener.onAdStartLoad(adUnitId);
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    TPAdError error = new TPAdError(TPUnitAd.ERROR_NO_UNIT_ID, "no ad unit id");
                    if (mLayerListener != null) {
                        mLayerListener.onAdAllLoaded(false);
                    }
                    if (mListener != null) {
                        mListener.onAdLoadFailed(error);
                    }
                    return;
                }
                showBlock(info);
                if (mLayerListener != null) {
                    mLayerListener.oneLayerLoaded(info);
                    mLayerListener.onAdAllLoaded(true);
                }
                if (mListener != null) {
                    mListener.onAdLoaded(info);
                }
                PlainAd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onAdImpression(info);
                        }
                    }
                });
            }
        });
    }

    private void showBlock(final TPAdInfo info) {
        removeAllViews();
        Object height = mCustomParams.get("height");
        float heightDp = height instanceof Number ? ((Number) height).floatValue() : DEFAULT_HEIGHT_DP;
        View block = PlainAd.block(getContext(), PlainAd.COLOR_BANNER, "AD");
        block.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(info);
                }
            }
        });
        addView(block, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                        getResources().getDisplayMetrics())));
    }
}
