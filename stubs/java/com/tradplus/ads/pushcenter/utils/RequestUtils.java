package com.tradplus.ads.pushcenter.utils;

import com.tradplus.ads.standin.TPStandIn;

/**
 * Stand-in for the TradPlus SDK's RequestUtils: getCustomAs gives the name of a custom network by
 * its id, from the stand-in setup's "custom_as" (see TPStandIn); an id with no name is its own name.
 */
public class RequestUtils {
    private static final RequestUtils INSTANCE = new RequestUtils();

    public static RequestUtils getInstance() {
        return INSTANCE;
    }

    public String getCustomAs(String customId) {
        String name = TPStandIn.customNetworkName(customId);
        return name != null ? name : customId;
    }
}
