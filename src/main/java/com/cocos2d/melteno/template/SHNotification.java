package com.cocos2d.melteno.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.huoyu.solitairecardgame.toutiao.R;

/**
 * The app's local notifications: their default channel, the system's switch for them, and
 * whether they are on (they are only while the game is in the background).
 */
public class SHNotification {
    /**
     * Written only by switchNotification, and false until it is first switched on.
     */
    private static boolean sOn = false;

    /**
     * Creates the channel the app's notifications use (Android 8 and later); creating it again
     * changes nothing.
     */
    public static void createNotificationDefaultChannel(Context context) {
        // Notification channels exist only from Android 8 (API 26), so earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Once the channel exists, the system ignores later importance changes, so
            // IMPORTANCE_HIGH set here stays in force.
            manager.createNotificationChannel(new NotificationChannel(
                    context.getString(R.string.default_notification_channel_id),
                    context.getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Whether the player lets the app post notifications (the system's setting).
     */
    public static boolean isNotificationSysOn(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Switched on when the game goes to the background, off when it comes back.
     */
    public static void switchNotification(boolean on) {
        sOn = on;
    }
}
