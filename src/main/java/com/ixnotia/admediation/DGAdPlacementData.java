/*
 * Reads one placement's waterfall entry from DGAdConfig once, in the constructor, into a priority
 * array and a platforms object, then answers lookups by platform id from them. A missing
 * placement, subs part, platforms or countries gives an empty object and a zero-length array, so
 * no getter fails on absent config.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One placement of the waterfall config (DGAdConfig.getPlacementData): its "countries" priority
 * list and its "platforms" settings, or those of its "subs" part.
 */
public class DGAdPlacementData {

    private final DGAdType mAdType;
    private final boolean mIsSubs;
    private final DGAdPriority[] mCountries;
    private final JSONObject mPlatforms;

    public DGAdPlacementData(String placement, boolean subs) {
        mAdType = DGAdConfig.getAdType(placement);
        mIsSubs = subs;
        JSONObject root = DGAdConfig.getInstance().getPlacementData(placement);
        // With subs, a placement lacking the subs object ends with root null, not the main
        // settings.
        if (subs && root != null) {
            root = root.optJSONObject(DGAdConfig.PLACEMENT_SUBS);
        }
        JSONObject platforms = root == null ? null : root.optJSONObject(DGAdConfig.PLACEMENT_PLATFORMS);
        mPlatforms = platforms == null ? new JSONObject() : platforms;
        JSONArray countries = root == null ? null : root.optJSONArray(DGAdConfig.PLACEMENT_COUNTRIES);
        int n = countries == null ? 0 : countries.length();
        mCountries = new DGAdPriority[n];
        for (int i = 0; i < n; i++) {
            JSONObject entry = countries.optJSONObject(i);
            // A non-object entry gets id "" and eCPM 0 and keeps its slot, so indexes match the
            // JSON list.
            String id = entry == null ? "" : entry.optString(DGAdConfig.PLACEMENT_COUNTRY_PLATFORM);
            // An entry with id "a_1" and ecpm 2.5 gives a priority of 2.5 that is valid only when
            // platforms also has an "a_1" key; a missing ecpm gives 0.
            mCountries[i] = new DGAdPriority(id, entry == null ? 0 : entry.optDouble("ecpm", 0), mPlatforms.has(id));
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public DGAdPriority[] getCountries() {
        return mCountries;
    }

    public Map<String, Object> getPlatformInfo(String platformId) {
        JSONObject info = mPlatforms.optJSONObject(platformId);
        try {
            return info == null ? new HashMap<String, Object>() : DGAdUtils.jsonToMap(info);
        } catch (JSONException e) {
            return new HashMap<String, Object>();
        }
    }

    public String getSdkId(String platformId) {
        JSONObject info = mPlatforms.optJSONObject(platformId);
        // Returns null when the platform has no settings, but "" when its settings lack the SDK
        // key.
        return info == null ? null : info.optString(DGAdConfig.getSdkPlacementKey(DGAdConfig.getAdPlatform(platformId)));
    }

    public double getPrice(String platformId) {
        // A repeated id returns the first entry's eCPM; an unknown id gives 0.
        for (DGAdPriority priority : mCountries) {
            if (priority.getPlatformId().equals(platformId)) {
                return priority.getEcpm();
            }
        }
        return 0;
    }
}
