package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.standin.GMStandIn;

/**
 * Stand-in for the GroMore SDK's GMNativeAd: an express native ad whose view is "AD" on a solid
 * block with a "Close" control. render() reports success; the show is reported once the ad is
 * rendered and its view is on screen, a click when the block is tapped, and "Close" is the
 * player's dislike (TTDislikeCallback.onSelected).
 */
public class GMNativeAd {

    private final Activity mActivity;
    private View mExpressView;
    private GMNativeExpressAdListener mListener;
    private TTDislikeCallback mDislikeCallback;
    private boolean mRendered = false;
    private boolean mOnScreen = false;
    private boolean mShowTold = false;
    private boolean mDestroyed = false;

    GMNativeAd(Activity activity) {
        mActivity = activity;
    }

    /**
     * Fixed true here; the real SDK answers per ad.
     */
    public boolean isExpressAd() {
        return true;
    }

    public View getExpressView() {
        if (mExpressView == null) {
            mExpressView = GMStandIn.adView(mActivity, true, "Close", new GMStandIn.Events() {
                @Override
                public void onShow() {
                    mOnScreen = true;
                    tellShow();
                }

                @Override
                public void onClick() {
                    if (mListener != null && !mDestroyed) {
                        mListener.onAdClick();
                    }
                }

                @Override
                public void onClose() {
                    if (mDislikeCallback != null && !mDestroyed) {
                        mDislikeCallback.onSelected(0, "Close");
                    }
                }
            });
        }
        return mExpressView;
    }

    public void render() {
        GMStandIn.post(() -> {
            if (mDestroyed) {
                return;
            }
            mRendered = true;
            if (mListener != null) {
                View view = getExpressView();
                mListener.onRenderSuccess(view.getWidth(), view.getHeight());
            }
            tellShow();
        });
    }

    private void tellShow() {
        if (mRendered && mOnScreen && !mShowTold && !mDestroyed && mListener != null) {
            mShowTold = true;
            mListener.onAdShow();
        }
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        mListener = listener;
    }

    /**
     * Activity unused: Close calls onSelected at once, without the real SDK's dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        mDislikeCallback = callback;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
