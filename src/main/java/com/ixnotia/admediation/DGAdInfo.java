/*
 * Value object that describes one ad for reporting, filled by one of three factory methods. The
 * first copies its fields from a DGAdAdapter, the second derives them from a GMBaseAd through
 * Supports, and the third maps a TPAdInfo. Fields the chosen factory doesn't set keep their
 * defaults: Unknown type and platform, zero price, "CNY" currency, empty ids and Default grade.
 * The transaction id is created on first demand and then reused.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.UUID;

public class DGAdInfo {
    private DGAdType mAdType = DGAdType.Unknown;
    private DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    private double mPrice = 0;
    private String mPlatformId = "";
    private boolean mIsSubs;

    private String adUnitId = "";
    /**
     * Set to true only by the GMBaseAd factory; the other factories leave it false.
     */
    private boolean isTT = false;

    /**
     * None of the factories change the currency; only setCurrency or setmCurrency do.
     */
    private String mCurrency = "CNY";
    private String mSdkPlacementId = "";
    /**
     * Null until getTransactionId generates it or setmTransactionId assigns it.
     */
    private String mTransactionId;
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;

    public boolean getIsSubs() {
        return mIsSubs;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    @Override
    public String toString() {
        return "DGAdInfo{" +
                "mAdType=" + mAdType +
                ", mPlatform=" + mPlatform +
                ", mPrice=" + mPrice +
                ", mPlatformId='" + mPlatformId + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mSdkPlacementId='" + mSdkPlacementId + '\'' +
                ", mTransactionId='" + mTransactionId + '\'' +
                ", mIsSubs=" + mIsSubs +
                ", mGrade=" + mGrade +
                '}';
    }

    public double getPrice() {
        return mPrice;
    }

    public String getNetworkPlacementId() {
        return mSdkPlacementId;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    /**
     * Generates the id once as a random UUID, a dash and the platform id, then returns the same
     * string on every later call. If the platform id changes after the first call, the id keeps
     * the old suffix. An empty value assigned through the setter is replaced on the next call.
     */
    public String getTransactionId() {
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString() + "-" + mPlatformId;
        }
        return mTransactionId;
    }

    /**
     * Copies the adapter's type, platform, ids, price, grade and subs flag. adUnitId stays "" and
     * isTT stays false.
     */
    public static DGAdInfo build(DGAdAdapter adapter) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = adapter.getAdType();
        info.mPlatform = adapter.getPlatform();
        info.mPlatformId = adapter.getPlatformId();
        info.mSdkPlacementId = adapter.sdkPlacementId();
        info.mPrice = adapter.getPrice();
        info.mGrade = adapter.getGrade();
        info.mIsSubs = adapter.getIsSubs();
        return info;
    }

    /**
     * mPlatformId is filled from Supports.getSdkPlacementId while mSdkPlacementId keeps "", so
     * getNetworkPlacementId returns "" for these infos.
     */
    public static DGAdInfo build(GMBaseAd baseAd, String adUnitId, boolean isPreload) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = Supports.getAdType(baseAd);
        info.mPlatform = Supports.getAdPlatform(baseAd);
        info.mGrade = Supports.getGrade(baseAd, isPreload, adUnitId);
        info.mPlatformId = Supports.getSdkPlacementId(baseAd);
        info.isTT = true;
        info.mPrice = Supports.getEcpm(baseAd);
        info.adUnitId = adUnitId;
        info.mIsSubs = false;
        return info;
    }

    public static DGAdInfo buildAdInfo(TPAdInfo tpAdInfo,DGAdType adType, String adUnitId, boolean isPreload) {
        DGAdInfo info = new DGAdInfo();
        // A null source still yields a usable info that carries only the defaults.
        if (tpAdInfo == null) {
            return info;
        }
        String cpm = tpAdInfo.ecpmcny;
        String adSourceName = tpAdInfo.adSourceName;
        // Only three source names are recognised; any other name, or an empty one, leaves the
        // platform Unknown.
        if (!TextUtils.isEmpty(adSourceName)) {
            if (adSourceName.equals("Tencent Ads")) {
                info.setmPlatform(DGAdPlatform.gdt);
            } else if (adSourceName.equals("GM")) {
                info.setmPlatform (DGAdPlatform.Toutiao);
            }else  if (adSourceName.equals("Kuaishou Ads")){
                info.setmPlatform(DGAdPlatform.Kuaishou);
            }

        }
        info.setmAdType(adType);
        info.setmPlatformId(tpAdInfo.adSourceId);
        info.setmIsSubs(false);
        info.setTT(false);
        // The price is ecpmcny times 100, so "1.5" becomes 150.0. A missing or empty value gives
        // 0. A non-numeric string makes Double.parseDouble throw NumberFormatException out of this
        // method.
        if (!TextUtils.isEmpty(cpm)) {
            info.setmPrice(Double.parseDouble(cpm) * 100);
        }else {
            info.setmPrice(0);
        }
        info.mGrade = Supports.getGrade(tpAdInfo, adType, isPreload, adUnitId);
        info.setmGrade(DGAdCacheGroupGrade.High);
        return info;
    }

    public void setmAdType(DGAdType mAdType) {
        this.mAdType = mAdType;
    }

    public void setmPlatform(DGAdPlatform mPlatform) {
        this.mPlatform = mPlatform;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }

    public void setmPlatformId(String mPlatformId) {
        this.mPlatformId = mPlatformId;
    }

    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public void setmSdkPlacementId(String mSdkPlacementId) {
        this.mSdkPlacementId = mSdkPlacementId;
    }

    public void setmTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public void setmIsSubs(boolean mIsSubs) {
        this.mIsSubs = mIsSubs;
    }

    /**
     * Overwrites whatever grade the factory computed.
     */
    public void setmGrade(DGAdCacheGroupGrade mGrade) {
        this.mGrade = mGrade;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isTT() {
        return isTT;
    }

    public void setTT(boolean isTT) {
        this.isTT = isTT;
    }
}
