/*
 * Kinds of store product: one-time in-app items or subscriptions.
 */
package com.zenbevio.melteno.iap;

public enum UnitySkuType {
    INAPP,
    SUBSCRIPTION
}
