package com.tradplus.ads.base.adapter;

/**
 * Stand-in for the TradPlus SDK's download-confirm setting. The stand-in has no server-side
 * setting for it, so Toutiao downloads ask for no confirmation.
 */
public class TPDownloadConfirm {
    private static final TPDownloadConfirm INSTANCE = new TPDownloadConfirm();

    public static TPDownloadConfirm getInstance() {
        return INSTANCE;
    }

    public boolean isToutiaoConfirmDownload() {
        return false;
    }
}
