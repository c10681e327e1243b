package com.ixnotia.admediation.privacy;

import com.kwad.sdk.api.KsCustomController;

/**
 * Tells the Kuaishou SDK (through TradPlus) whether it may read the installed-app list, as the
 * stored tp_sdk_collect_info_on flag says.
 */
public class KSUserDataObtainController extends KsCustomController {

    /**
     * Fixed at construction, so a change to the stored flag only counts for a controller made
     * afterwards.
     */
    private final boolean mAppList;

    public KSUserDataObtainController(boolean appList) {
        mAppList = appList;
    }

    @Override
    public boolean canReadInstalledPackages() {
        return mAppList;
    }
}
