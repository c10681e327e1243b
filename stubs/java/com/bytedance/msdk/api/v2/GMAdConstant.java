package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's GMAdConstant: the constants the app uses. */
public class GMAdConstant {

    public enum ADULT_STATE {
        AGE_ADULT
    }

    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
