package com.bytedance.msdk.api.v2.slot.paltform;

/**
 * Stand-in for the GroMore SDK's GMAdSlotBaiduOption: Baidu slot options, not used by the stand-in.
 */
public class GMAdSlotBaiduOption {

    private GMAdSlotBaiduOption() {
    }

    public static class Builder {

        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
