package com.degoo.diguogameshow;

import org.json.JSONObject;

/**
 * One house-ad item: another app of ours, with where to get it and its Adjust tracking.
 */
public class FGAppItem {
    public String name;
    public String pkg;
    public String url;
    public String icon;
    public String adjust_tracker;
    public String adjust_creative;

    /**
     * optString gives "" for a missing key, so no field is ever null. The JSON key "package" fills
     * pkg.
     */
    static FGAppItem fromJson(JSONObject json) {
        FGAppItem item = new FGAppItem();
        item.name = json.optString("name");
        item.pkg = json.optString("package");
        item.url = json.optString("url");
        item.icon = json.optString("icon");
        item.adjust_tracker = json.optString("adjust_tracker");
        item.adjust_creative = json.optString("adjust_creative");
        return item;
    }
}
