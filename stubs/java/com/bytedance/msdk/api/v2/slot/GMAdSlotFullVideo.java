package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the GroMore SDK's GMAdSlotFullVideo: the settings of a full-screen video request,
 * which the stand-in's plain ad does not need.
 */
public class GMAdSlotFullVideo {

    private GMAdSlotFullVideo() {
    }

    public static class Builder {

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public GMAdSlotFullVideo build() {
            return new GMAdSlotFullVideo();
        }
    }
}
