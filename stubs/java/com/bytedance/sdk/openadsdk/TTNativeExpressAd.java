package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.standin.GMStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Pangle SDK's TTNativeExpressAd: its express view is "AD" on a solid block
 * (a click when tapped), render() reports success (or a failure for an ad made to fail, see
 * TTAdNative), and showInteractionExpressAd puts the ad up full screen over the activity (see
 * GMStandIn.showFullScreen), reporting the show and clicks.
 * getMediaExtraInfo gives the fill's "price".
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context mContext;
    private final Map<String, Object> mMediaExtraInfo = new HashMap<>();
    private View mExpressView;
    private ExpressAdInteractionListener mListener;
    private boolean mShown = false;
    private final boolean mRenderFail;

    private final GMStandIn.Events mEvents = new GMStandIn.Events() {
        @Override
        public void onShow() {
            if (mListener != null) {
                mListener.onAdShow(getExpressAdView(), 0);
            }
        }

        @Override
        public void onClick() {
            if (mListener != null) {
                mListener.onAdClicked(getExpressAdView(), 0);
            }
        }

        @Override
        public void onClose() {
        }
    };

    TTNativeExpressAd(Context context, String price, boolean renderFail) {
        mContext = context;
        mRenderFail = renderFail;
        mMediaExtraInfo.put("price", price);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mMediaExtraInfo;
    }

    /** The express view reports only clicks; its show is the interaction show's. */
    public View getExpressAdView() {
        if (mExpressView == null) {
            mExpressView = GMStandIn.adView(mContext, true, null, new GMStandIn.Events() {
                @Override
                public void onShow() {
                }

                @Override
                public void onClick() {
                    mEvents.onClick();
                }

                @Override
                public void onClose() {
                }
            });
        }
        return mExpressView;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void render() {
        GMStandIn.post(() -> {
            if (mListener != null && mRenderFail) {
                mListener.onRenderFail(getExpressAdView(), "render failed", GMStandIn.ERROR_NOT_READY);
            } else if (mListener != null) {
                View view = getExpressAdView();
                // Gives the view's pixel size, 0 before layout; Pangle reports the rendered size
                // in dp.
                mListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Shows the ad full screen once; a second call, or one without a live activity, does nothing.
     */
    public void showInteractionExpressAd(Activity activity) {
        if (mShown || activity == null || activity.isFinishing()) {
            return;
        }
        mShown = true;
        GMStandIn.showFullScreen(activity, mEvents);
    }
}
