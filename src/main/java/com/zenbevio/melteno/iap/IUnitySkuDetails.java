package com.zenbevio.melteno.iap;

/**
 * A store product; the price is also given in micro-units of its currency.
 */
public interface IUnitySkuDetails {
    String getSku();

    String getPrice();

    /**
     * Micro-units are 1,000,000 per currency unit, so a price of 0.99 is 990000.
     */
    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    UnitySkuType getSkuType();

    String getTitle();

    String getDescription();

    String getIconUrl();
}
