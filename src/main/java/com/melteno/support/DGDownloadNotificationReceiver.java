/*
 * Handles broadcasts from download notifications, routing the "action" extra to cancel, retry or
 * tap handling on the shared DGDownloadManagerEx. It reaches the manager and DGApkManager through
 * getInstance(null), so nothing happens unless those instances already exist in this process.
 * Tapping a finished download installs its file; any other tap opens the configured main activity.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DGDownloadNotificationReceiver   extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("cancel".equals(action)) {
            cancelDownload(intent);
        } else if ("tap".equals(action)) {
            tapDownload(intent);
        } else if ("retry".equals(action)) {
            retryDownload(intent);
        }
    }

    public void cancelDownload(Intent intent) {
        // 0 is the default when the extra is missing, so an id of 0 is treated as absent and
        // ignored.
        int id = intent.getIntExtra("id", 0);
        if (0 != id) {
            DGDownloadManagerEx downloadManager = DGDownloadManagerEx.getInstance(null);
            if (downloadManager != null) {
                downloadManager.cancelDownload(id);
            }
        }
    }
    
    public void retryDownload(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (0 != id) {
            DGDownloadManagerEx downloadManager = DGDownloadManagerEx.getInstance(null);
            if (downloadManager != null) {
                downloadManager.retryDownload(id);
            }
        }
    }

    public void installDownload(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (0 != id) {
            DGApkManager apkManager = DGApkManager.getInstance(null);
            DGDownloadManagerEx downloadManager = DGDownloadManagerEx.getInstance(null);
            // Both managers are needed. A missing URI or a RuntimeException from the install is
            // only logged, not rethrown.
            if (apkManager != null && downloadManager != null) {
                Uri uri = downloadManager.getUriForDownloadedFile(id);
                if (uri != null) {
                    try {
                        apkManager.installApk(uri); 
                    } catch (RuntimeException e) {
                        Log.e("downloader", "installDownload faild!");
                    }
                } else {
                    Log.e("downloader", "installDownload faild!");
                }
            }
        }
    }
    
    public void tapDownload(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (0 != id) {
            DGDownloadManagerEx downloadManager = DGDownloadManagerEx.getInstance(null);
            if (downloadManager != null) {
                // A successful download installs and returns. Any other status, an id of 0 or a
                // missing manager falls through to opening the main activity.
                if (DownloadManager.STATUS_SUCCESSFUL == downloadManager.getStatus(id)) {
                    installDownload(intent);
                    return;
                }
            }
        }

        DGDownloadManagerEx downloadManager = DGDownloadManagerEx.getInstance(null);
        if (downloadManager != null && DGDownloadManagerEx.getMainActivityClass() != null) {
            Intent tapIntent = new Intent(downloadManager.getContext(), DGDownloadManagerEx.getMainActivityClass());
            // NEW_TASK is needed to start an activity from a non-activity context, and SINGLE_TOP
            // reuses an instance already on top.
            tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            downloadManager.getContext().startActivity(tapIntent);
        }
    }
}
