package com.melteno.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.melteno.common.Reflection;

public class AppUtil {

	/**
	 * 判断当前设备是不是平板
	 */
	public static boolean isTablet(Context context) {
		// Screen size values are ordered, so >= LARGE matches both large and xlarge screens.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		try {
			// GET_UNINSTALLED_PACKAGES also finds apps that were uninstalled with their data kept.
			// An unknown name throws NameNotFoundException, which maps to false.
			return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppLabel(Context context) {

		ApplicationInfo applicationInfo = context.getApplicationInfo();

		String appLabel;

		int labelRes = applicationInfo.labelRes;
		if (labelRes == 0) {
			// labelRes 0 means the manifest label is a literal string rather than a resource, or
			// that there is no label.
			appLabel = applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString() : null;
		} else {
			appLabel = context.getString(labelRes);
		}

		if (!TextUtils.isEmpty(appLabel)) {
			return appLabel;
		}

		// Falls back to the package name when the label is empty.
		return context.getPackageName();
	}

	public static boolean isAppDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
     * Check whether the current environment is the simulator
     *
     * @return True if the current environment is the simulator, false otherwise.
     */
    public static boolean isEmulator() {
        return mayOnEmulatorViaQEMU() || isEmulatorFromAbi();
    }


    /**
     * May on emulator via QEMU
     *
     * @return If qemu, return true, otherwise false.
     */
    private static boolean mayOnEmulatorViaQEMU() {
        return "1".equals(Reflection.getProp("ro.kernel.qemu"));
    }

    /**
     * Get the abi, and then judge it
     *
     * @return True if x86 appears in the abi, false otherwise.
     */
    private static boolean isEmulatorFromAbi() {
        String abi = Reflection.getProp("ro.product.cpu.abi");
        if (abi == null) return false;
        // Any ABI containing "x86", including x86_64, counts as an emulator here.
        return !TextUtils.isEmpty(abi) && abi.contains("x86");
    }

    public static double[] getRAM(Context context) {

		// totalMem needs API 16. Older versions get an empty array, so callers must check the
		// length before indexing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memoryInfo);
			long total = memoryInfo.totalMem;
			long available = memoryInfo.availMem;

			double totalD = total / 1024. / 1024. / 1024.;
			double availableD = available / 1024. / 1024. / 1024.;

			// The order is {available, total}, in GiB rounded to 2 places. For example, 3221225472
			// bytes gives 3.0.
			return new double[]{Util.reserve(availableD, 2), Util.reserve(totalD, 2)};
		}
		else {
			return new double[]{};
		}
	}
}
