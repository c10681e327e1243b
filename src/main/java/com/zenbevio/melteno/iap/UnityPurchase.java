/*
 * Wraps an IUnityPurchase and turns it into a JSONObject under fixed key names. toString returns
 * that object pretty-printed with an indent of 4.
 */
package com.zenbevio.melteno.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPurchase {
    public static final String kSku = "productId";
    public static final String kAutoRenewing = "autoRenewing";
    public static final String kOrderId = "orderId";
    public static final String kPurchaseTime = "purchaseTime";
    public static final String kSkuType = "itemType";
    public static final String kPurchaseToken = "purchaseToken";

    private IUnityPurchase purchase;

    public IUnityPurchase getPurchase() {
        return purchase;
    }

    public UnityPurchase(IUnityPurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Product id, type and purchase time are always written. Order id and token are written only
     * when non-null, and autoRenewing only when the type is UnitySkuType.SUBSCRIPTION. A
     * JSONException stops filling and returns the keys added so far.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put(kSku, purchase.getSku());
            result.put(kSkuType, purchase.getSkuType());
            result.put(kPurchaseTime, purchase.getPurchaseTime());
            if (purchase.getOrderId() != null) {
                result.put(kOrderId, purchase.getOrderId());
            }
            if (purchase.getPurchaseToken() != null) {
                result.put(kPurchaseToken, purchase.getPurchaseToken());
            }

            if (UnitySkuType.SUBSCRIPTION == purchase.getSkuType()) {
                result.put(kAutoRenewing, purchase.isAutoRenewing());
            }

        } catch (JSONException ignored) {
        }
        return result;
    }

    @Override
    public String toString() {
        try {
            return this.toJSON().toString(4);
        } catch (JSONException e) {
            // Returns null rather than a string when formatting fails.
            return null;
        }
    }
}
