package com.zenbevio.melteno.iap;

/**
 * A finished purchase as the store reports it.
 */
public interface IUnityPurchase {
    String getSku();

    /**
     * The kind of product bought, INAPP or SUBSCRIPTION.
     */
    UnitySkuType getSkuType();

    long getPurchaseTime();

    String getOrderId();

    String getPurchaseToken();

    boolean isAutoRenewing();
}
