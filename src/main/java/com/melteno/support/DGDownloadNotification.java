/*
 * Shows one system notification per download, using the download id as the notification id so each
 * post replaces the same entry. Each state change (running, complete, failed) rebuilds mBuilder
 * through build. Progress changes only adjust the current builder and are posted at most once per
 * second through a main-looper Handler. The tap, cancel and retry buttons broadcast the id and an
 * action name to DGDownloadNotificationReceiver, and after cancel, progress updates and pending
 * throttled posts are dropped.
 */
package com.melteno.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class DGDownloadNotification {
    // 进度每隔多久更新 Notification
    static final int INTERVAL_PROGRESS = 1000;
    // 进度最大值
    static final int MAX_PROGRESS = 100;
    // 创建 NotificationChannel ID
    static final String CHANNEL_ID = "DGDownloadNotification";
    // 创建 NotificationChannel 名称,不受语言控制
    static final String CHANNEL_NAME = "downloader";
    // 点击和取消的广播请求码(每个下载各自加上 mDownloadId * 4)
    static final int REQ_CODE_TAP = 1;
    static final int REQ_CODE_CANCEL = 2;
    /**
     * With id 5, the tap, cancel and retry request codes are 21, 22 and 23, while id 6 uses 25, 26
     * and 27, so the codes of different downloads never overlap.
     */
    static final int REQ_CODE_RETRY = 3;

    // NotificationChannel 是否已经创建
    static boolean sChannelCreated;
    // 当前下载进度
    int mProgress = 0;
    int mSmallIcon = 0;
    Context mContext;
    final int mDownloadId;
    DGDownloadInfo mInfo;
    NotificationCompat.Builder mBuilder;
    Handler mHandler;
    /**
     * True while a delayed progress post is scheduled and not yet run.
     */
    boolean mIsPost = false;
    /**
     * Set by cancel; it stops setProgress and suppresses any delayed post still pending.
     */
    boolean mIsCancel = false;

    // 新建下载通知
    public DGDownloadNotification(Context context, int smallIcon, int downloadId, DGDownloadInfo info) {
        mContext = context.getApplicationContext();
        mSmallIcon = smallIcon;
        mDownloadId = downloadId;
        mInfo = info;
        mHandler = new Handler(Looper.getMainLooper());
    }

    // 创建 NotificationChannel
    public static void createNotificationChannel(Context context) {
        // The channel is created once per process and only on API 26 and later; older versions
        // skip this step.
        if (!sChannelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sChannelCreated = true;
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public int getDownloadId() {
        return  mDownloadId;
    }

    public DGDownloadInfo getInfo() {
        return  mInfo;
    }

    // 取消
    public void cancel() {
        mIsCancel = true;
        NotificationManagerCompat.from(mContext).cancel(mDownloadId);
    }
    
    public void setProgress(int progress) {
        Log.e("DGDownloadNotification", "setProgress");
        
        if (mIsCancel) {
            return;
        }
        
        if (progress < 0) {
            return;
        }
        // Repeated values are skipped. The builder is created lazily in case progress arrives
        // before sendNotification.
        if (mProgress != progress) {
            mProgress = progress;
            if (mBuilder == null) {
                mBuilder = build(R.string.download_running);
            }
            mBuilder.setProgress(MAX_PROGRESS, mProgress, false);
            postNotifyDelay();
        }
    }
    
    // 设置进度完成
    public void setDownloadComplete() {
        // Replaces the builder, so a throttled post still pending re-sends this finished state
        // rather than old progress; setProgress(0, 0, false) removes the bar.
        mBuilder = build(R.string.download_complete)
            .setAutoCancel(true)
            .setProgress(0, 0, false);
        postNotify();
    }
    
    // 设置下载错误
    public void setDownloadFailed() {
        mBuilder = build(R.string.download_failed)
            .setProgress(0, 0, false)
            .addAction(0, mContext.getString(R.string.download_retry), getRetryIntent())
            .addAction(0, mContext.getString(R.string.download_cancel), getCancelIntent());
        postNotify();
    }
    
    // 进度开始依次发送通知
    public void sendNotification() {
        // Carries the current mProgress, so a notification re-sent after progress has advanced
        // starts from that value.
        mBuilder = build(R.string.download_running)
            .addAction(0, mContext.getString(R.string.download_cancel), getCancelIntent());
        mBuilder.setProgress(MAX_PROGRESS, mProgress, false);
        postNotify();
    }

    // 点击下载通知意图
    protected PendingIntent getTapIntent() {
        Intent intent = new Intent(mContext, DGDownloadNotificationReceiver.class);
        intent.putExtra("id", mDownloadId);
        intent.putExtra("action", "tap");
        // FLAG_UPDATE_CURRENT lets a reused request code pick up the new extras.
        return PendingIntent.getBroadcast(mContext, mDownloadId * 4 + REQ_CODE_TAP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 取消下载通知意图
    protected PendingIntent getCancelIntent() {
        Intent intent = new Intent(mContext, DGDownloadNotificationReceiver.class);
        intent.putExtra("id", mDownloadId);
        intent.putExtra("action", "cancel");
        return PendingIntent.getBroadcast(mContext, mDownloadId * 4 + REQ_CODE_CANCEL, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 重试下载通知意图
    protected PendingIntent getRetryIntent() {
        Intent intent = new Intent(mContext, DGDownloadNotificationReceiver.class);
        intent.putExtra("id", mDownloadId);
        intent.putExtra("action", "retry");
        return PendingIntent.getBroadcast(mContext, mDownloadId * 4 + REQ_CODE_RETRY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建 Notification.Builder
     * @param text 通知内容
     */
    protected NotificationCompat.Builder build(int text) {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
            .setSmallIcon(mSmallIcon)
            .setContentTitle(mInfo.getFileName())
            .setContentText(mContext.getString(text))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(getTapIntent());
    }

    // 发送通知
    protected void postNotify() {
        if (mBuilder != null) {
            createNotificationChannel(mContext);
            // Posting under mDownloadId makes each post replace the previous one and lets cancel
            // remove it.
            NotificationManagerCompat.from(mContext).notify(mDownloadId, mBuilder.build());
        }
    }

    // 发送多进度的通知
    protected void postNotifyDelay() {
        // Example: progress 10 schedules a post one second out. Values 20 and 30 arriving within
        // that second only change the builder, so the post shows 30 and then clears the flag for
        // the next round.
        if (!mIsPost) {
            mIsPost = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCancel) {
                        postNotify();
                    }
                    mIsPost = false;
                }
            }, INTERVAL_PROGRESS);
        }
    }
}
