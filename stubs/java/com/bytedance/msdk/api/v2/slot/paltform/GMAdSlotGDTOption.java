package com.bytedance.msdk.api.v2.slot.paltform;

import android.widget.FrameLayout;

/** Stand-in for the GroMore SDK's GMAdSlotGDTOption: GDT slot options, not used by the stand-in. */
public class GMAdSlotGDTOption {

    private GMAdSlotGDTOption() {
    }

    public static class Builder {

        public Builder setNativeAdLogoParams(FrameLayout.LayoutParams params) {
            return this;
        }

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
