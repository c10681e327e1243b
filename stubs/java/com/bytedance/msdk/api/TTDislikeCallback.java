package com.bytedance.msdk.api;

/** Stand-in for the GroMore SDK's TTDislikeCallback: told when the player closes a native ad. */
public interface TTDislikeCallback {

    void onShow();

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();
}
