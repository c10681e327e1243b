package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdSplashCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Maps ad platforms to splash adapter classes, looked up by name. The app has no splash adapter for
 * any platform, so every platform is unmapped.
 */
public class DGAdSplashFactory {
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
                String.format("DGAdSplashFactory:getClassName from %s is null", platform));
        return null;
    }

    /**
     * Returns null when the platform has no mapping or the class cannot be loaded or built by its
     * no-argument constructor.
     */
    public static DGAdSplashCustomEvent buildCustomEvent(DGAdPlatform platform) {
        DGAdSplashCustomEvent adSplash = null;

        // When getClassName returns, it returns null, so the load below is skipped and the result
        // is null.
        final String className = getClassName(platform);
        if (className != null) {
            // Any failure here is logged and gives null: a missing class, a wrong type, no
            // no-argument constructor, or a constructor that throws.
            try {
                Class<? extends DGAdSplashCustomEvent> clazz = Class.forName(className)
                        .asSubclass(DGAdSplashCustomEvent.class);
                // getDeclaredConstructor with setAccessible lets an adapter keep its no-argument
                // constructor private.
                Constructor<? extends DGAdSplashCustomEvent> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                adSplash = constructor.newInstance();
            } catch (Exception e) {
                DGAdLog.e("buildCustomEvent:%s", e);
            }
        }
        return adSplash;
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
            // A class that exists but is no DGAdSplashCustomEvent makes asSubclass throw
            // ClassCastException, which this catch does not take.
            Class clazz = Class.forName(className).asSubclass(DGAdSplashCustomEvent.class);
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
