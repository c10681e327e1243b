package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.standin.GMStandIn;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Stand-in for the GroMore SDK's GMBaseAd, the base of its ad kinds: one ad unit's ad, loaded
 * once and shown once. A load fills unless no unit id was given; the fill's price is the one the
 * stand-in's setup gives for the unit (see GMStandIn).
 */
public abstract class GMBaseAd {

    protected final Activity mActivity;
    protected final String mAdUnitId;
    /** Set when the ad has filled: its price and network. */
    protected GMAdEcpmInfo mEcpmInfo;
    protected String mAdNetworkRitId;
    /** Loaded and not yet shown. */
    protected boolean mReady = false;
    protected boolean mDestroyed = false;

    protected GMBaseAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    /**
     * Answers a load on the main looper: filled with the setup's price, or failed without a unit
     * id.
     */
    protected void answerLoad(Runnable onFilled, Consumer<AdError> onFailed) {
        GMStandIn.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (TextUtils.isEmpty(mAdUnitId)) {
                onFailed.accept(new AdError(GMStandIn.ERROR_NO_UNIT, "no ad unit id"));
                return;
            }
            JSONObject unit = GMStandIn.unit(mAdUnitId);
            filled(GMStandIn.price(unit), GMStandIn.OWN_NETWORK, unit.optString("slot_id", mAdUnitId));
            onFilled.run();
        });
    }

    protected void filled(String preEcpm, String network, String adNetworkRitId) {
        mEcpmInfo = new GMAdEcpmInfo(preEcpm, network);
        mAdNetworkRitId = adNetworkRitId;
        mReady = true;
    }

    /**
     * Shows a full-screen ad over the activity, once per load. Without a loaded ad or a live
     * activity, the show fails on the main looper instead.
     */
    protected void showFullScreen(Activity activity, GMStandIn.Events events, Consumer<AdError> showFailed) {
        if (!mReady || mDestroyed || activity == null || activity.isFinishing()) {
            GMStandIn.post(() -> showFailed.accept(new AdError(GMStandIn.ERROR_NOT_READY, "no ad ready to show")));
            return;
        }
        mReady = false;
        GMStandIn.showFullScreen(activity, events);
    }

    protected boolean ready() {
        return mReady && !mDestroyed;
    }
}
