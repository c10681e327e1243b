package com.cocos2d.melteno.template;

public class NativeHelper {
    /**
     * How a native ad is brought on screen.
     */
    public enum NativeAnimation {
        /**
         * NONE puts the ad on screen with no animation.
         */
        NONE,
        FADE,
        SLIDE
    }
}
