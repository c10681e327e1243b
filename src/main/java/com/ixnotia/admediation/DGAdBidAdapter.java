/*
 * Holds one bidding entry's platform id, settings and ad type, and reports bid results to a
 * Listener set by its owner. DGAdBidRequest.loadAd calls requestBid, and its invalidate clears the
 * listener, after which results go nowhere. notifyWin and notifyLoss only log.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Asks a bidding platform (the waterfall's "facebook_<n>" entries) for a bid. The app ships no
 * bidding network, so a bid request is answered with a failure.
 */
public class DGAdBidAdapter {

    public interface Listener {
        void handleBidResponse(DGAdBidAdapter adapter, DGAdBid bid);

        void handleBidResponseFailure(DGAdBidAdapter adapter, String error);
    }

    private final String mPlatformId;
    private final Map<String, Object> mInfo;
    private final DGAdType mAdType;
    private Listener mListener;
    private DGAdBid mBid;

    public DGAdBidAdapter(String platformId, Map<String, Object> info, DGAdType type) {
        mPlatformId = platformId;
        mInfo = info;
        mAdType = type;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdBid getBid() {
        return mBid;
    }

    /**
     * The failure is delivered synchronously, inside this call, so the listener must be set before
     * the request is loaded; with none the failure is only logged.
     */
    void requestBid() {
        DGAdLog.e("no bidding network for %s (%s)", mPlatformId, mAdType);
        if (mListener != null) {
            mListener.handleBidResponseFailure(this, "no bidding network");
        }
    }

    public void notifyWin() {
        DGAdLog.d("bid won: %s", mPlatformId);
    }

    public void notifyLoss() {
        DGAdLog.d("bid lost: %s", mPlatformId);
    }
}
