package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu SDK's feed ad data (XAdNativeResponse is the stand-in's one kind). */
public interface NativeResponse {
    String getIconUrl();

    String getImageUrl();

    String getDesc();

    String getTitle();

    int getAdActionType();

    interface AdInteractionListener {
        void onAdClick();

        void onAdUnionClick();

        void onADStatusChanged();

        void onADExposed();

        void onADExposureFailed(int reason);
    }
}
