package com.bytedance.msdk.api.v2.slot.paltform;

/** Stand-in for the GroMore SDK's AdMob native options: not used by the stand-in. */
public class GMAdmobNativeAdOptions {
}
