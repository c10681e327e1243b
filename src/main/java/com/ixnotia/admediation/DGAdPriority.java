package com.ixnotia.admediation;

/**
 * One entry of a placement's "countries" list: a platform id ("<platform>_<n>") and its eCPM.
 * It is valid when the placement's platforms give settings for that id.
 */
public class DGAdPriority {
    private final String mPlatformId;
    private final double mEcpm;
    private final boolean mValid;

    public DGAdPriority(String platformId, double ecpm, boolean valid) {
        mPlatformId = platformId;
        mEcpm = ecpm;
        mValid = valid;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public double getEcpm() {
        return mEcpm;
    }

    /**
     * DGAdPlacementData sets this from whether its platforms object has this id.
     */
    public boolean isValid() {
        return mValid;
    }
}
