package com.tradplus.ads.kwad_ads;

import com.kwad.sdk.api.KsCustomController;

/**
 * Stand-in for the TradPlus SDK's Kuaishou init manager: keeps the privacy controller the app
 * gives it for the Kuaishou network.
 */
public class KuaishouInitManager {
    private static final KuaishouInitManager INSTANCE = new KuaishouInitManager();

    private KsCustomController mKsCustomController;

    public static KuaishouInitManager getInstance() {
        return INSTANCE;
    }

    public void setKsCustomController(KsCustomController controller) {
        mKsCustomController = controller;
    }

    public KsCustomController getKsCustomController() {
        return mKsCustomController;
    }
}
