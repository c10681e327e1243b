/*
 * Wraps an IUnitySkuDetails and turns it into a JSONObject under fixed key names. toString returns
 * that object pretty-printed with an indent of 4.
 */
package com.zenbevio.melteno.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySkuDetails {
    public static final String kSku = "productId";
    public static final String kPrice = "price";
    public static final String kSkuType = "itemType";
    public static final String kTitle = "title";
    public static final String kDescription = "description";
    public static final String kIconUrl = "iconUrl";

    private IUnitySkuDetails skuDetails;

    public IUnitySkuDetails getSkuDetails() {
        return skuDetails;
    }

    public UnitySkuDetails(IUnitySkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Product id, price and type are always written. Title, description and icon URL are written
     * only when non-null. A JSONException leaves the object with only the keys put before it.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put(kSku, skuDetails.getSku());
            result.put(kPrice, skuDetails.getPrice());
            result.put(kSkuType, skuDetails.getSkuType());
            if (skuDetails.getTitle() != null) {
                result.put(kTitle, skuDetails.getTitle());
            }
            if (skuDetails.getDescription() != null) {
                result.put(kDescription, skuDetails.getDescription());
            }
            if (skuDetails.getIconUrl() != null) {
                result.put(kIconUrl, skuDetails.getIconUrl());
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
