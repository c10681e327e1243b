package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the GroMore SDK's GMAdSlotInterstitial: the settings of an interstitial request,
 * which the stand-in's plain ad does not need.
 */
public class GMAdSlotInterstitial {

    private GMAdSlotInterstitial() {
    }

    public static class Builder {

        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial();
        }
    }
}
