package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * One network's ad in the waterfall engine (adapter/, DGAdLoader). This part holds what DGAdInfo
 * reads from an adapter; the engine's issue completes it (construction, loading, expiry).
 */
public abstract class DGAdAdapter {

    protected DGAdType mAdType = DGAdType.Unknown;
    protected DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    protected String mPlatformId = "";
    protected String mSdkPlacementId = "";
    protected double mPrice = 0;
    protected DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;
    protected boolean mIsSubs = false;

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

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public boolean getIsSubs() {
        return mIsSubs;
    }
}
