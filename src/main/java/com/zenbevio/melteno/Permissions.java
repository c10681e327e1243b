/*
 * Asks for Android runtime permissions on behalf of Unity. The comma-string entry point posts work
 * to the handler and calls the array version. That version drops POST_NOTIFICATIONS wherever no
 * runtime prompt applies and creates the default notification channel instead, then requests the
 * rest under REQUEST_CODE. The activity must forward its results to onRequestPermissionsResult,
 * which sends Unity a JSON map from permission to grant code. goSettings opens this app's system
 * details screen.
 */
package com.zenbevio.melteno;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.cocos2d.melteno.template.SHNotification;
import com.cocos2d.melteno.template.Utils;
import com.engin.UnityMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Permissions {
    /**
     * Results arriving with any other request code are ignored by onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 201119;
    public static boolean hasPermission(String permission)
    {
        // Below API 23 permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        return Utils.getActivity().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    public static void requestPermissions(String[] permissions)
    {
        if (permissions == null || permissions.length == 0)
        {
            return;
        }

        Activity activity = Utils.getActivity();

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw.
        List<String> requestPermissions = new ArrayList<String>(Arrays.asList(permissions));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            // Below Android 13 notifications need no runtime grant, so only the channel is
            // created.
            if (requestPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
            {
                SHNotification.createNotificationDefaultChannel(activity);
                requestPermissions.remove(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        else {
            // TargetSDK < 33 不需要调用requestPermission
            if (requestPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
            {
                // If the package lookup fails, target stays 0 and the permission is handled as for
                // an older target.
                int target = 0;
                try {
                    target = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {

                }
                if (target < 33)
                {
                    SHNotification.createNotificationDefaultChannel(activity);
                    requestPermissions.remove(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }

        // The list can be empty, e.g. when only POST_NOTIFICATIONS was asked for on Android 12;
        // then no dialog appears and no result reaches onRequestPermissionsResult.
        if (requestPermissions.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE);
        }
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == Permissions.REQUEST_CODE)
        {
            JSONObject json = new JSONObject();
            // Relies on grantResults matching permissions index by index, giving e.g.
            // {"android.permission.CAMERA":0} where 0 is granted and -1 denied; a repeated name
            // keeps the last result.
            for (int ii = 0; ii < permissions.length; ++ii)
            {
                try {
                    json.put(permissions[ii], grantResults[ii]);
                }catch (JSONException ex){

                }
            }
            UnityMessenger.onRequestPermissionsResult(json.toString());
        }
    }

    public static void requestPermissions(String permissions) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Split on commas without trimming, e.g. "a,b" gives ["a","b"]; an empty string
                // gives [""], which still passes the length check.
                requestPermissions(permissions.split(","));
            }
        });
    }

    public static void goSettings() {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = Utils.getActivity();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI selects this app's page on the details screen.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }
}
