package com.cocos2d.melteno.template;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenbevio.melteno.LocalConfig;

/**
 * The app's own switches and facts for the game-facing code.
 */
public class DDJni {
    /**
     * A test switch ("" for the test mode as a whole, "ad", "abtest", "oaid", "log", ...): off
     * unless the app's local config (the "test" section of localconfig.json) turns it on.
     */
    public static boolean isTestOn(String key) {
        return LocalConfig.getTestConfigValue(key);
    }

    /**
     * The app's version code, or 0 when it cannot be read.
     */
    public static int getAppVersionCode() {
        try {
            PackageInfo info = Utils.getContext().getPackageManager()
                    .getPackageInfo(Utils.getContext().getPackageName(), 0);
            // getLongVersionCode exists from API 28. Casting it to int keeps the low 32 bits,
            // which hold versionCode, so both branches give the same number.
            return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
