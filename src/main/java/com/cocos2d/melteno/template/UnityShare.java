package com.cocos2d.melteno.template;

/**
 * Where a share's result is reported; the game screen sets the callback.
 */
public class UnityShare {
    /**
     * Null until the game screen sets it, so check it before calling.
     */
    public static UnityShareCallback sUnityShareCallback;
}
