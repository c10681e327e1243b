/*
 * Base type for a native-ad adapter. loadNativeAd starts a load and is given a listener whose two
 * callbacks carry either a DGAdNativeAd or a DGAdErrorCode. A second listener can be stored
 * through setAdListener, separate from the one passed to the load.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdNativeCustomEvent {
    public interface DGAdNativeCustomEventListener {
        public void onNativeAdLoaded(DGAdNativeAd adNative);
        public void onNativeAdFailed(DGAdErrorCode errorCode);
    }

    private DGAdNativeCustomEventListener mAdListener = null;
    public DGAdNativeCustomEventListener getAdListener() {
        return mAdListener;
    }
    public void setAdListener(DGAdNativeCustomEventListener listener) {
        mAdListener = listener;
    }

    public abstract void loadNativeAd(Context context,
            DGAdNativeCustomEventListener customEventAdNativeListener,
            Map<String, Object> localExtras);

    /**
     * Returns false unless a subclass overrides it, so by default a loaded ad never counts as
     * expired.
     */
    public boolean isExpired() {
        return false;
    }

    public abstract void onInvalidate();

    public abstract String sdkPlacementId(Map<String, Object> localExtras);
}
