/*
 * A callback that receives a share's boolean result.
 */
package com.cocos2d.melteno.template;

public interface UnityShareCallback {
    void onUnityShareResult(boolean result);
}
