/*
 * Routes support checks by ad type to the per-type factories. Banner, Hbanner and Bbanner all use
 * the banner factory, while Interstitial, RewardedVideo, Native and Splash each have their own.
 * isAdSupported first resolves the platform's adapter class name, then asks the matching factory
 * whether that class can be loaded.
 */
package com.ixnotia.admediation.factory;

import android.util.Log;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdFactory {
    /**
     * Gives false when the platform has no class name for this type or when the named class cannot
     * be loaded.
     */
    public static boolean isAdSupported(DGAdPlatform platform, DGAdType type) {
        boolean result = false;

        final String className = getPlatformClassName(platform, type);
        Log.e("DGAdFactory","className" +className);
        if (className != null) {
            Log.e("DGAdFactory","isImplemented" +isImplemented(className, type));
            result = isImplemented(className, type);
        }
        return result;
    }

    /**
     * Returns null for any type outside the listed branches. The chosen factory may also return
     * null for a platform it does not list.
     */
    public static String getPlatformClassName(DGAdPlatform platform, DGAdType type) {
        String className = null;

        if (DGAdType.Banner == type || DGAdType.Hbanner == type
                || DGAdType.Bbanner == type) {
            className = DGAdBannerFactory.getClassName(platform);
        } else if (DGAdType.Interstitial == type) {
            Log.e("DGAdFactory","adType--------"+type);
            Log.e("DGAdFactory","platform--------"+platform.getValue());
            Log.e("DGAdFactory","DGAdPlatform.Kuaishou--------"+DGAdPlatform.Kuaishou.getValue());
            className = DGAdInterstitialFactory.getClassName(platform);
        } else if (DGAdType.RewardedVideo == type) {
            className = DGAdRewardedVideoFactory.getClassName(platform);
        } else if (DGAdType.Native == type) {
            className = DGAdNativeFactory.getClassName(platform);
        } else if (DGAdType.Splash == type) {
            className = DGAdSplashFactory.getClassName(platform);
        }
        return className;
    }

    /**
     * The type must be the one used to get className, because each factory checks against its own
     * base class and keeps its own cache.
     */
    public static boolean isImplemented(final String className, DGAdType type) {
        boolean result = false;

        if (DGAdType.Banner == type || DGAdType.Hbanner == type
                || DGAdType.Bbanner == type) {
            result = DGAdBannerFactory.isImplemented(className);
        } else if (DGAdType.Interstitial == type) {
            result = DGAdInterstitialFactory.isImplemented(className);
        } else if (DGAdType.RewardedVideo == type) {
            result = DGAdRewardedVideoFactory.isImplemented(className);
        } else if (DGAdType.Native == type) {
            result = DGAdNativeFactory.isImplemented(className);
        } else if (DGAdType.Splash == type) {
            result = DGAdSplashFactory.isImplemented(className);
        }

        return result;
    }
}
