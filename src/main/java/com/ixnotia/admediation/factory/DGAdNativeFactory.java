package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.HashMap;

/**
 * Maps ad platforms to native adapter classes, looked up by name. The app has no native adapter for
 * any platform, so every platform is unmapped.
 */
public class DGAdNativeFactory {
    /**
     * Holds the isImplemented answer for each class name, false included, so each name is looked
     * up once.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * An unmapped platform fails the state assertion and returns null.
     */
    public static String getClassName(DGAdPlatform platform) {
        // The condition is always false, so the check fails for every platform with a message
        // naming it.
        DGAdAssert.checkState(false,
                String.format("DGAdNativeFactory:getClassName from %s is null", platform));
        return null;
    }

    /**
     * Caches the result for each name, misses included.
     */
    public static boolean isImplemented(String className) {
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className);
        }

        boolean result = false;
        try {
            // A class that exists but is no DGAdNativeCustomEvent makes asSubclass throw
            // ClassCastException, which this catch does not take.
            Class clazz = Class.forName(className).asSubclass(DGAdNativeCustomEvent.class);
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        // A miss is stored too, so a later call with this name returns false without loading.
        sClassQuery.put(className, result);
        return result;
    }
}
