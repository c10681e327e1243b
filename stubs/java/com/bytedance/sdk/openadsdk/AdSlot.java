package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle SDK's AdSlot: an ad request; the stand-in uses its code id. */
public class AdSlot {

    private String mCodeId;

    private AdSlot() {
    }

    String getCodeId() {
        return mCodeId;
    }

    public static class Builder {

        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        /**
         * This stub ignores these values, while Pangle's builder keeps them in the slot.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
