package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * One network's ad in the waterfall engine (adapter/, DGAdLoader): its platform entry of the
 * placement config ("<platform>_<n>" and that platform's settings), the price and grade the loader
 * gives it, and its load state.
 */
public abstract class DGAdAdapter {

    /**
     * These defaults stand when the no-argument constructor is used, until assign or a subclass
     * sets the fields.
     */
    protected DGAdType mAdType = DGAdType.Unknown;
    protected DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    protected String mPlatformId = "";
    protected String mSdkPlacementId = "";
    protected double mPrice = 0;
    protected DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;
    protected boolean mIsSubs = false;
    protected boolean mIsSingleton = false;
    protected boolean mLoaded = false;
    /**
     * When a config is given, the caller's map replaces this one without a copy. getInfo and
     * assign then hand out that same map.
     */
    protected Map<String, Object> mInfo = new HashMap<>();
    protected DGAdBidAdapter mBidAdapter;
    protected long mFrozenMs = 0;
    protected long mFrozenReqNums = 0;
    /** The engine's request that loads this adapter; it hears the result through the hooks. */
    DGAdRequest mRequest;
    private boolean mInvalidated = false;

    protected DGAdAdapter() {
    }

    /**
     * The SDK placement id is the config's value under the platform's key (DGAdConfig
     * .getSdkPlacementKey); an adapter may take it from its custom event instead.
     */
    public DGAdAdapter(String platformId, Map<String, Object> config, DGAdType type) {
        mPlatformId = platformId;
        // The platform is derived from the id ("<platform>_<n>"). It must be set before the key
        // lookup below, because that key depends on the platform.
        mPlatform = DGAdConfig.getAdPlatform(platformId);
        mAdType = type;
        if (config != null) {
            mInfo = config;
            Object id = config.get(DGAdConfig.getSdkPlacementKey(mPlatform));
            if (id != null) {
                // A number in the config becomes its text, e.g. 12345 becomes "12345". A missing
                // value leaves the id "".
                mSdkPlacementId = id.toString();
            }
        }
    }

    public abstract void loadAd();

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public String sdkPlacementId() {
        return mSdkPlacementId;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdCacheGroupGrade grade) {
        mGrade = grade;
    }

    public boolean getIsSubs() {
        return mIsSubs;
    }

    public void setIsSubs(boolean isSubs) {
        mIsSubs = isSubs;
    }

    public void setBidAdapter(DGAdBidAdapter bidAdapter) {
        mBidAdapter = bidAdapter;
    }

    public void setFrozenMs(long frozenMs) {
        mFrozenMs = frozenMs;
    }

    public void setFrozenReqNums(long frozenReqNums) {
        mFrozenReqNums = frozenReqNums;
    }

    /**
     * The platform's settings, handed to the custom event as its local extras.
     */
    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public boolean isExpired() {
        // The base never expires an ad.
        return false;
    }

    public boolean isInvalidated() {
        return mInvalidated;
    }

    public void invalidate() {
        // This is one-way: nothing here sets the flag back to false.
        mInvalidated = true;
    }

    /**
     * Takes over another adapter's platform, settings and state (the global rewarded-video
     * adapter follows the one that is shown).
     */
    public void assign(DGAdAdapter other) {
        // Copies the platform, settings and state, but not mRequest, the bid adapter, the freeze
        // settings or the invalidated flag, which stay this adapter's own. mInfo ends up shared
        // with other, not copied.
        mAdType = other.mAdType;
        mPlatform = other.mPlatform;
        mPlatformId = other.mPlatformId;
        mSdkPlacementId = other.mSdkPlacementId;
        mPrice = other.mPrice;
        mGrade = other.mGrade;
        mIsSubs = other.mIsSubs;
        mIsSingleton = other.mIsSingleton;
        mLoaded = other.mLoaded;
        mInfo = other.mInfo;
    }

    /**
     * The network adapter calls these static hooks with itself. They pass the result on to the
     * request that is loading it.
     */
    public static void onAdapterDidLoad(DGAdAdapter adapter) {
        DGAdLog.d("adapter loaded: %s", adapter.getPlatformId());
        if (adapter.mRequest != null) {
            adapter.mRequest.onLoaded();
        }
    }

    public static void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.e("adapter failed: %s, %s", adapter.getPlatformId(), errorCode);
        if (adapter.mRequest != null) {
            // The request gets the error code as text, so a null code arrives as "null".
            adapter.mRequest.onFailed(String.valueOf(errorCode));
        }
    }
}
