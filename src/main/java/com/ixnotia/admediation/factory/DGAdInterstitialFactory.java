/*
 * Maps each supported DGAdPlatform to the name of an interstitial adapter class and instantiates
 * that class by reflection. buildCustomEvent resolves the name through getClassName and calls the
 * class's no-argument constructor. isImplemented checks whether a name loads as a
 * DGAdInterstitialCustomEvent and keeps each answer in a static map. A platform without an
 * adapter, or an adapter absent at runtime, yields a null event or a false answer.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdInterstitialFactory {
    /**
     * Cache of isImplemented results keyed by class name, with false answers included, so a name
     * whose lookup has finished is not loaded again.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Branches are tried top to bottom and the first match wins. Unlike the banner factory, this
     * one covers Kuaishou, AppLovin, Chartboost, Adcolony and Vungle. MobVista has no branch, so
     * it reaches DGAdAssert.checkState with a false condition and null is returned.
     */
    public static String getClassName(DGAdPlatform platform) {
        String classname = null;
        if (DGAdPlatform.Tencent == platform) {
            classname = "com.ixnotia.admediation.DGGdtInterstial";
        } else if (DGAdPlatform.Toutiao == platform) {
            classname = "com.ixnotia.admediation.DGTouTiaoInterstial";
        }else if (DGAdPlatform.Facebook == platform) {
            classname = "com.ixnotia.admediation.FacebookInterstitial";
        } else if (DGAdPlatform.Adsense == platform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesInterstitial";

        } else if (DGAdPlatform.Kuaishou == platform) {
            classname = "com.ixnotia.admediation.DGKsAdInterstitial";

        } else if (DGAdPlatform.AppLovin == platform) {
            classname = "com.ixnotia.admediation.AppLovinleInterstitial";

        } else if (DGAdPlatform.Unity == platform) {
            classname = "com.ixnotia.admediation.UnityInterstitial";

        } else if (DGAdPlatform.Mopub == platform) {
            classname = "com.ixnotia.admediation.MopubInterstitial";

        } else if (DGAdPlatform.Chartboost == platform) {
            classname = "com.ixnotia.admediation.ChartboostInterstitial";

        } else if (DGAdPlatform.Mmedia == platform) {
            classname = "com.ixnotia.admediation.MillennialInterstitial";
        } else if (DGAdPlatform.Adcolony == platform) {
            classname = "com.ixnotia.admediation.AdColonyInterstitial";
        } else if (DGAdPlatform.Tencent == platform) {
            classname = "com.ixnotia.admediation.TencentInterstitial";
        } else if (DGAdPlatform.Vungle == platform) {
            classname = "com.ixnotia.admediation.VungleInterstitial";
        } else if (DGAdPlatform.Toutiao == platform) {
            classname = "com.ixnotia.admediation.DGToutiaoInterstial";
        } else if (DGAdPlatform.Fyber == platform) {
            classname = "com.ixnotia.admediation.FyberInterstitial";
        } else {
            DGAdAssert.checkState(
                    false,
                    String.format(
                            "DGAdInterstitialFactory:getClassName from %s is null",
                            platform));
        }

        return classname;
    }

    /**
     * Returns null when getClassName gives no name or when loading, casting or constructing the
     * class fails; any exception is only logged. setAccessible allows a private no-argument
     * constructor to be used.
     */
    public static DGAdInterstitialCustomEvent buildCustomEvent(
            DGAdPlatform platform) {
        DGAdInterstitialCustomEvent adInterstitial = null;

        final String className = getClassName(platform);
        if (className != null) {
            try {
                Class<? extends DGAdInterstitialCustomEvent> clazz = Class
                        .forName(className).asSubclass(
                                DGAdInterstitialCustomEvent.class);
                Constructor<? extends DGAdInterstitialCustomEvent> constructor =
                        clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                adInterstitial = constructor.newInstance();
            } catch (Exception e) {
                DGAdLog.e("buildCustomEvent:%s", e);
            }
        }
        return adInterstitial;
    }

    /**
     * Returns a cached answer when there is one. Otherwise it loads the class, stores the outcome
     * in sClassQuery and returns it.
     */
    public static boolean isImplemented(String className) {
        if (sClassQuery.containsKey(className)) {
            return sClassQuery.get(className);
        }

        boolean result = false;
        try {
            Class clazz = Class.forName(className).asSubclass(
                    DGAdInterstitialCustomEvent.class);
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        sClassQuery.put(className, result);
        return result;
    }

}
