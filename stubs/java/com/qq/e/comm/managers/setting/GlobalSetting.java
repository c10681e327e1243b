package com.qq.e.comm.managers.setting;

/** Stand-in for the GDT SDK's global settings: keeps whether the SDK may read the installed-app list. */
public class GlobalSetting {
    private static boolean sCollectAppInstallStatus = true;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        sCollectAppInstallStatus = enable;
    }

    public static boolean isEnableCollectAppInstallStatus() {
        return sCollectAppInstallStatus;
    }
}
