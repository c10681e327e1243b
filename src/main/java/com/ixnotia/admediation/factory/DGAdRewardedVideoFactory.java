/*
 * Maps each supported DGAdPlatform to the name of a rewarded-video adapter class and instantiates
 * that class by reflection. buildCustomEvent resolves the name through getClassName and calls the
 * class's no-argument constructor. isImplemented checks whether a name loads as a
 * DGAdRewardedVideoCustomEvent and caches the answer in a static map. A platform without an
 * adapter, or an adapter absent at runtime, yields null or false.
 */
package com.ixnotia.admediation.factory;

import android.util.Log;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdRewardedVideoFactory {
    /**
     * Cache of isImplemented results keyed by class name, with false answers included, so a
     * finished lookup is not repeated.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<String, Boolean>();

    /**
     * Branches are tried top to bottom and the first match wins. MobVista is covered here but
     * Mmedia is not. Mmedia reaches DGAdAssert.checkState with a false condition and null is
     * returned, so isAdSupported reports a Mmedia rewarded video as unsupported.
     */
    public static String getClassName(DGAdPlatform platform) {
        String classname = null;
        if (DGAdPlatform.Tencent == platform) {
            classname = "com.ixnotia.admediation.DGGdtRewardedVideo";
        } else if (DGAdPlatform.Toutiao == platform) {
            classname = "com.ixnotia.admediation.DGTouTiaoRewardedVideo";
        }else if (DGAdPlatform.Facebook == platform) {
            classname = "com.ixnotia.admediation.FacebookRewardedVideo";
        } else if (DGAdPlatform.Adsense == platform) {
            classname = "com.ixnotia.admediation.GooglePlayServicesRewardedVideo";
        } else if (DGAdPlatform.Unity == platform) {
            classname = "com.ixnotia.admediation.UnityRewardedVideo";
        } else if (DGAdPlatform.Mopub == platform) {
            classname = "com.ixnotia.admediation.MopubRewardedVideo";
        } else if (DGAdPlatform.Kuaishou == platform) {
            classname = "com.ixnotia.admediation.DGKsRewardedVideo";

        } else if (DGAdPlatform.Vungle == platform) {
            classname = "com.ixnotia.admediation.VungleRewardedVideo";

        } else if (DGAdPlatform.AppLovin == platform) {
            classname = "com.ixnotia.admediation.AppLovinRewardedVideo";

        } else if (DGAdPlatform.Adcolony == platform) {
            classname = "com.ixnotia.admediation.AdColonyRewardedVideo";
        } else if (DGAdPlatform.MobVista == platform) {
            classname = "com.ixnotia.admediation.MobvistaRewardedVideo";
        } else if (DGAdPlatform.Chartboost == platform) {
            classname = "com.ixnotia.admediation.ChartboostRewardedVideo";
        } else if (DGAdPlatform.Toutiao == platform) {
            classname = "com.ixnotia.admediation.DGToutiaoRewardedVideo";
        } else if (DGAdPlatform.Fyber == platform) {
            classname = "com.ixnotia.admediation.FyberRewardedVideo";
        } else {
            DGAdAssert.checkState(
                    false,
                    String.format(
                            "DGAdRewardedVideoFactory:getClassName from %s is null",
                            platform));
        }

        return classname;
    }

    /**
     * Returns null when no name is found or when loading, casting or constructing the class fails;
     * the exception is only logged. setAccessible allows a private no-argument constructor to be
     * used.
     */
    public static DGAdRewardedVideoCustomEvent buildCustomEvent(
            DGAdPlatform platform) {
        DGAdRewardedVideoCustomEvent adRewardedVideo = null;

        final String className = getClassName(platform);
        if (className != null) {
            try {
                Class<? extends DGAdRewardedVideoCustomEvent> clazz = Class
                        .forName(className).asSubclass(
                                DGAdRewardedVideoCustomEvent.class);
                Constructor<? extends DGAdRewardedVideoCustomEvent> constructor =
                        clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                adRewardedVideo = constructor.newInstance();
            } catch (Exception e) {
                DGAdLog.e("buildCustomEvent:%s", e);
            }
        }
        return adRewardedVideo;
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
                    DGAdRewardedVideoCustomEvent.class);
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
            // A missing class is logged under the DGAdFactory tag and then cached as false.
            Log.e("DGAdFactory","ClassNotFoundException");
        }
        sClassQuery.put(className, result);
        return result;
    }
}
