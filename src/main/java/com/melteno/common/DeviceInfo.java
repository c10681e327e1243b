package com.melteno.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Ids and app facts sent with events. The constructor fills what the Context gives; Sta fills the
 * ids as it reads them.
 */
public class DeviceInfo {

    public String deviceId;
    public String distinctId;
    public String playAdId;
    public String packageName;
    public String appVersion;
    public String country;

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
        try {
            // versionName can be null when the manifest sets none.
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appVersion stays null; the other fields are still filled.
            Log.e("DeviceInfo: %s", e.getMessage());
        }
        // This is the default locale's country, which can be empty.
        country = Locale.getDefault().getCountry();
    }
}
