/*
 * Turns a DGAdPlatform into the name of a banner adapter class and creates that class by
 * reflection. Because the names are plain strings, an adapter absent from the build shows up only
 * at runtime: buildCustomEvent then returns null and isImplemented returns false. Lookup results
 * are cached per name.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Branches are tried top to bottom and the first match wins. A platform with no branch here,
     * such as Kuaishou, reaches DGAdAssert.checkState with a false condition and yields null.
     */
    public static String getClassName(DGAdPlatform platform) {
        String classname = null;
        if (DGAdPlatform.Facebook == platform) {
            classname = "com.ixnotia.admediation.FacebookBanner";
        } else if (DGAdPlatform.Adsense == platform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesBanner";
        } else if (DGAdPlatform.Mopub == platform) {
            classname = "com.ixnotia.admediation.MopubBanner";
        } else if (DGAdPlatform.Unity == platform) {
            classname = "com.ixnotia.admediation.UnityBanner";
        } else if (DGAdPlatform.Fyber == platform) {
            classname = "com.ixnotia.admediation.FyberBanner";
        } else if (DGAdPlatform.Mmedia == platform) {
            classname = "com.ixnotia.admediation.MillennialBanner";
        } else if (DGAdPlatform.Tencent == platform) {
            classname = "com.ixnotia.admediation.DGGdtBanner";
        } else if (DGAdPlatform.Toutiao == platform) {
            classname = "com.ixnotia.admediation.DGTouTiaoBanner";
        } else if (DGAdPlatform.Tencent == platform) {
            classname = "com.ixnotia.admediation.TencentBanner";
        } else {
            DGAdAssert.checkState(false,
                    String.format("DGAdBannerFactory:getClassName from %s is null", platform));
        }
        return classname;
    }

    /**
     * Needs a no-argument constructor, which may be private because setAccessible is called. Any
     * failure, such as a missing class, a class outside DGAdBannerCustomEvent or a throwing
     * constructor, is logged and gives null.
     */
    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform platform) {
        DGAdBannerCustomEvent adBanner = null;

        final String className = getClassName(platform);
        if (className != null) {
            try {
                Class<? extends DGAdBannerCustomEvent> clazz = Class.forName(
                        className).asSubclass(DGAdBannerCustomEvent.class);
                Constructor<? extends DGAdBannerCustomEvent> constructor = clazz
                        .getDeclaredConstructor();
                constructor.setAccessible(true);
                adBanner = constructor.newInstance();
            } catch (Exception e) {
                DGAdLog.e("buildCustomEvent:%s", e);
            }
        }
        return adBanner;
    }

    /**
     * Answers from sClassQuery when the name was checked before. Otherwise it loads the class,
     * records the outcome (a missing class is stored as false) and returns it.
     */
    public static boolean isImplemented(String className) {
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className);
        }

        boolean result = false;
        try {
            Class clazz = Class.forName(className).asSubclass(
                    DGAdBannerCustomEvent.class);
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        sClassQuery.put(className, result);
        return result;
    }
}
