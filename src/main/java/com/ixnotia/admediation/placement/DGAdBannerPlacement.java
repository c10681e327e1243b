/*
 * Wraps one of two banner back-ends and forwards show, hide, cache and refresh-timer calls to it.
 * The back-end is picked once in the constructor from Supports.isShowTT(). The wrapper registers
 * itself as the back-end's listener and passes every event on to its own listener, with itself as
 * the placement. setFrame centres a fixed 300 x 250 dp box on the requested rectangle. For the
 * Bbanner type it also scales border, inner and ad-flag layouts to that rectangle; each is created
 * lazily and re-attached to the banner view when detached.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.trad.DGTradBannerPlacement;
import com.ixnotia.admediation.placement.tt.DGTTBannerPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdBannerPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener {
    private String TAG = "DGAdBannerPlacement";

    /**
     * Fixed at construction: only the matching back-end field below is set and the other stays
     * null, so every method checks this flag before touching one.
     */
    private boolean isShowTT;
    private DGTTBannerPlacement ttBannerPlacement;
    private DGTradBannerPlacement tradBannerPlacement;

    /**
     * Border thickness in dp; setFrame multiplies it by the display density and leaves this much
     * on each side of the inner layout.
     */
    private int mBorderWidth = 4;

    private DGAdBannerView mBannerView = null;
    private RelativeLayout mBorderLayout = null;
    private RelativeLayout mBbannerLayout = null;
    private RelativeLayout mAdFlagLayout = null;

    private boolean mShown;

    public DGAdBannerPlacement(String pid, String tt_adUnitId, String trad_adUnitId) {
        super(pid, DGAdType.Banner);
        isShowTT = Supports.isShowTT();

        if (isShowTT) {
            ttBannerPlacement = new DGTTBannerPlacement(pid, tt_adUnitId);
        } else {
            tradBannerPlacement = new DGTradBannerPlacement(pid, trad_adUnitId);
        }
    }

    @Override
    public void setListener(DGAdPlacementListener listener) {
        // The outer listener is kept here, while the back-end reports to this object, whose
        // callbacks pass events on with this placement as the source.
        this.mListener = listener;
        if (isShowTT) {
            ttBannerPlacement.setListener(this);
        } else {
            tradBannerPlacement.setListener(this);
        }
    }

    @Override
    public boolean hasCached() {
        if (isShowTT) {
            return ttBannerPlacement.hasCached();
        } else {
            return tradBannerPlacement.hasCached();
        }
    }

    public void cleanAd() {
        getTokens().clear();

        if (isShowTT) {
            ttBannerPlacement.hideAD();
        } else {
            tradBannerPlacement.hideAD();
        }
    }

    @Override
    public void hideAD() {
        if (isShowTT) {
            ttBannerPlacement.hideAD();
        } else {
            tradBannerPlacement.hideAD();
        }
    }

    @Override
    public void pauseRefreshTimer() {
        // The base timer state changes first, then the back-end's own timer follows; resume and
        // stop keep the same order.
        super.pauseRefreshTimer();
        if (isShowTT) {
            ttBannerPlacement.pauseRefreshTimer();
        } else {
            tradBannerPlacement.pauseRefreshTimer();
        }
    }

    @Override
    public void resumeRefreshTimer() {
        super.resumeRefreshTimer();
        if (isShowTT) {
            ttBannerPlacement.resumeRefreshTimer();
        } else {
            tradBannerPlacement.resumeRefreshTimer();
        }
    }

    @Override
    public void stopRefreshTimer() {
        super.stopRefreshTimer();
        if (isShowTT) {
            ttBannerPlacement.stopRefreshTimer();
        } else {
            tradBannerPlacement.stopRefreshTimer();
        }
    }

    @Override
    public void showAD(boolean loadFirst) {
        // The base class is always called with false, whatever loadFirst is; the caller's value
        // goes only to the back-end, and nothing reaches the back-end while the placement is
        // disabled.
        super.showAD(false);
        if (!isEnabled()) {
            return;
        }

        if (isShowTT) {
            ttBannerPlacement.showAD(loadFirst);
        } else {
            tradBannerPlacement.showAD(loadFirst);
        }

    }


    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFilled(this, adInfo);
        }
    }

    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object platformExtra) {
        if (getListener() != null) {
            // The back-end's platformExtra is not passed on; listeners get null here and for
            // impressions.
            getListener().onPlacementClick(this, adInfo, null);
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object platformExtra) {
        if (getListener() != null) {
            getListener().onPlacementImpression(this, adInfo, null);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementDismissed(this, adInfo);
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(this, adInfo);
        }
    }

    /**
     * Rewarded-video callbacks have no effect for a banner and are ignored.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {

    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {

    }
    //-----------------------------------------

    public void setPosition(boolean top, DGAdAnchor anchor) {
        getBannerView().setPosition(top, anchor);
    }

    /**
     * The back-end's banner view, the one that holds the ad, re-attached to the ad parent layout
     * whenever it has no parent; if that layout is null the view stays detached and only an error
     * is logged.
     */
    public DGAdBannerView getBannerView() {
        if (null == mBannerView) {
            // Resolved once and cached. For the Trad back-end the cached view is the parent of the
            // view it returns, cast to DGAdBannerView.
            mBannerView = isShowTT ? ttBannerPlacement.getBannerView() : (DGAdBannerView) tradBannerPlacement.getBannerView().getParent();
        }
        if (mBannerView.getParent() == null) {
            RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if (adParentLayout != null) {
                adParentLayout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }
        }
        return mBannerView;
    }

    public void setFrame(float x, float y, float width, float height, boolean top) {
        float density = DGAdUtils.getContext().getResources().getDisplayMetrics().density;
        // 固定大小
        float bannerViewWidth = 300 * density;
        float bannerViewHeight = 250 * density;

        // The fixed box is centred horizontally on the requested one: with density 2 the box is
        // 600 px wide, so x = 100 and width = 320 give left = 100 - (600 - 320) * 0.5 = -40.
        float left = x - (bannerViewWidth - width) * 0.5f;
        float top_y = 0;
        // The vertical half-difference is added when top is true and subtracted otherwise: with a
        // 500 px box, y = 50 and height = 100 give 250 for top and -150 otherwise.
        if (top) {
            top_y = y + (bannerViewHeight - height) * 0.5f;
        } else {
            top_y = y - (bannerViewHeight - height) * 0.5f;
        }

        getBannerView().setFrame(left, top_y, bannerViewWidth, bannerViewHeight, top);

        // Bbanner模式
        if (DGAdType.Bbanner == getAdtype()) {
            float borderWidth = mBorderWidth * density;

            // Border and flag layouts are laid out at the fixed size and scaled to the requested
            // size; width 320 over 600 px gives a scale of about 0.53.
            float borderScaleX = (width - 0) / bannerViewWidth;
            float borderScaleY = (height - 0) / bannerViewHeight;

            // The first time getAdFlagLayout attaches the flag, it brings the border and inner
            // layouts to the front before adding it, so the flag is the last child and is drawn
            // above them.
            getBorderLayout().setScaleX(borderScaleX);
            getAdFlagLayout().setScaleX(borderScaleX);

            getBorderLayout().setScaleY(borderScaleY);
            getAdFlagLayout().setScaleY(borderScaleY);

            // A scale above 1 means the requested rectangle is larger than the fixed box, so the
            // banner view's frame is set to the requested rectangle itself instead of the centred
            // box.
            if (borderScaleX > 1f || borderScaleY > 1f) {
                // 重新设置
                getBannerView().setFrame(x, y, width, height, top);
            }

            // The inner layout is shrunk by the border on both sides: density 2 gives an 8 px
            // border, so width 320 gives (320 - 16) / 600, about 0.51.
            float bbannerScaleX = (width - 2 * borderWidth) / bannerViewWidth;
            float bbannerScaleY = (height - 2 * borderWidth) / bannerViewHeight;
            getBbannerLayout().setScaleX(bbannerScaleX);
            getBbannerLayout().setScaleY(bbannerScaleY);
        }
    }

    /**
     * The flag layout holding the ad image is built once at the fixed box size; bringing the other
     * two layouts forward also creates and attaches them if needed.
     */
    private RelativeLayout getAdFlagLayout() {
        if (null == mAdFlagLayout) {
            Context context = DGAdUtils.getContext();
            mAdFlagLayout = new RelativeLayout(context);
            mAdFlagLayout.setLayoutParams(getBbannerLayoutParams());

            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.ad);

            mAdFlagLayout.addView(img);
        }

        if (null == mAdFlagLayout.getParent()) {
            getBorderLayout().bringToFront();
            getBbannerLayout().bringToFront();
            getBannerView().addView(mAdFlagLayout);
        }

        return mAdFlagLayout;
    }

    /**
     * A new params object is built on each call, so each layout owns its own; 300 x 250 dp is
     * converted to pixels, truncated to int, and centred in the parent.
     */
    private RelativeLayout.LayoutParams getBbannerLayoutParams() {
        Context context = DGAdUtils.getContext();
        // 固定大小
        int bannerViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300, context.getResources().getDisplayMetrics());
        int bannerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, context.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bannerViewWidth, bannerViewHeight);
        // 居中
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /**
     * Created once and added back to the banner view whenever it has no parent, which also
     * attaches the banner view itself through getBannerView.
     */
    private RelativeLayout getBorderLayout() {
        if (null == mBorderLayout) {
            Context context = DGAdUtils.getContext();
            mBorderLayout = new RelativeLayout(context);
            mBorderLayout.setLayoutParams(getBbannerLayoutParams());
        }

        if (null == mBorderLayout.getParent()) {
            getBannerView().addView(mBorderLayout);
        }

        return mBorderLayout;
    }

    /**
     * Same create-once and re-attach pattern as the border layout; this is the inner layout that
     * setFrame scales inside the border.
     */
    private RelativeLayout getBbannerLayout() {
        if (null == mBbannerLayout) {
            Context context = DGAdUtils.getContext();
            mBbannerLayout = new RelativeLayout(context);

            mBbannerLayout.setLayoutParams(getBbannerLayoutParams());
        }

        if (mBbannerLayout.getParent() == null) {
            getBannerView().addView(mBbannerLayout);
        }

        return mBbannerLayout;
    }
}
