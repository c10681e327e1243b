/*
 * Runs downloads through the FileDownloader library instead of the system service. addDownload
 * queues a task and stores it under its id, as a decimal string, in mNotification when the info is
 * displayed, or in mDownloadInfo otherwise. One shared FileDownloadListener receives events for
 * every task, finds the task's DGDownloadNotification by id and forwards progress, completion and
 * failure to the optional Listener. Status, path, URI, cancel and retry calls all resolve info
 * through getInfo, so they only see ids still present in one of the maps.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.HashMap;

public class DGDownloadManagerEx {  
    public interface Listener {
        void onDownloadProgress(int downloadId, DGDownloadInfo info, int soFarBytes, int totalBytes);
        void onDownloadCompleted(int downloadId, DGDownloadInfo info);
        void onDownloadFailed(int downloadId, DGDownloadInfo info);
    }
    
    private static final String TAG = "downloader";

    protected Context mContext = null;
    Listener mListenerEx;
    /**
     * Holds only downloads that have no notification; displayed downloads keep their info inside
     * their notification instead.
     */
    HashMap<String, DGDownloadInfo> mDownloadInfo = new HashMap<>();
    /**
     * Uses the same keys as mDownloadInfo; addDownload puts each id into exactly one of the two
     * maps.
     */
    HashMap<String, DGDownloadNotification> mNotification = new HashMap<>();
    final FileDownloadListener mListener;

    /**
     * DGDownloadNotificationReceiver opens this activity on a tap; while it is null, taps that do
     * not install do nothing.
     */
    static private Class<?> mMainActivityCls;
    /**
     * Copied into each notification when it is created, so it must be set before addDownload.
     */
    static private int mSmallIcon;

    public FileDownloadListener getmListener() {
        return mListener;
    }

    public static int getSmallIcon() {
        return mSmallIcon;
    }
    
    public static void setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
    }

    public static Class<?> getMainActivityClass() {
        return mMainActivityCls;
    }
    
    public static void setMainActivityClass(Class<?> mainActivityCls) {
        mMainActivityCls = mainActivityCls;
    }

    public DGDownloadManagerEx(Context context) {
        mContext = context.getApplicationContext();
        // FileDownloader must be set up before addDownload and the other methods call getImpl.
        FileDownloader.setup(context);
        mListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The pending event posts the initial running notification with its cancel action.
                Log.d(TAG, "pending;id="+task.getId());
                Log.e("DGDownloadManagerEx", "pending");
                DGDownloadNotification notification = getNotification(task.getId());
                if (notification != null) {
                    notification.sendNotification();
                } else {
                    Log.e(TAG, "pending: notification == null;id="+task.getId());
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Log.e("DGDownloadManagerEx", "blockComplete");
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                Log.e("DGDownloadManagerEx", "retry");
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                Log.e(TAG, "progress: notification == null;id="+task.getId());

                // An unknown length arrives as totalBytes of 0 or less and skips the percentage.
                // The long multiplication avoids int overflow: 512 of 2048 bytes gives 51200 /
                // 2048 = 25, and 30,000,000 of 40,000,000 gives 75 even though 3,000,000,000
                // exceeds int range.
                if (totalBytes > 0) {
                    DGDownloadNotification notification = getNotification(task.getId());
                    if (notification != null) {
                        notification.setProgress((int)(soFarBytes * 100L / totalBytes));
                    } else {
                        Log.e(TAG, "progress: notification == null;id="+task.getId());
                    }
                } else {
                    Log.e(TAG, "progress: totalBytes == 0");
                }

                // Forwarded to the listener even when the total is unknown.
                if (mListenerEx != null) {
                    mListenerEx.onDownloadProgress(task.getId(), getInfo(task.getId()), soFarBytes, totalBytes);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.e("DGDownloadManagerEx", "completed");
                DGDownloadNotification notification = getNotification(task.getId());
                if (notification != null) {
                    notification.setDownloadComplete();
                } else {
                    Log.e(TAG, "completed: notification == null");
                }

                if (mListenerEx != null) {
                    mListenerEx.onDownloadCompleted(task.getId(), getInfo(task.getId()));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("DGDownloadManagerEx", "paused");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On error, the notification switches to its failed state with retry and cancel
                // buttons, and the listener is told the download failed.
                DGDownloadNotification notification = getNotification(task.getId());
                if (notification != null) {
                    notification.setDownloadFailed();
                } else {
                    Log.e(TAG, "error: notification == null");
                }

                if (mListenerEx != null) {
                    mListenerEx.onDownloadFailed(task.getId(), getInfo(task.getId()));
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
    }

    private static DGDownloadManagerEx mInstance;   
    /**
     * Creates the instance only from a non-null context. A null context just returns whatever
     * already exists, which is how the notification receiver reaches it without a Context.
     */
    public static synchronized DGDownloadManagerEx getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new DGDownloadManagerEx(context);
        }
        return mInstance;
    }

    public void setListener(Listener listener) {
        mListenerEx = listener;
    }

    public Context getContext()
    {
        return mContext;
    }
    
    public int addDownload(DGDownloadInfo info) {
        // The task is saved under the library's default root plus the file name; asInQueueTask
        // holds it until start is called.
        int downloadId = FileDownloader.getImpl().create(info.url)
                .setPath(getDownloadPath(info.getFileName()))
                .setListener(mListener)
                .asInQueueTask() // Be sure to put asInQueueTask at last
                .enqueue();
        // Registered before start so that the listener's first callbacks can already find the
        // notification or info for this id.
        if (info.displayed) {
            DGDownloadNotification notification = new DGDownloadNotification(mContext, mSmallIcon, downloadId, info);
            mNotification.put(Integer.toString(downloadId), notification);
        } else {
            mDownloadInfo.put(Integer.toString(downloadId), info);
        }
        
        // Starts every queued task bound to mListener; true runs them serially, one after another.
        FileDownloader.getImpl().start(mListener, true);
        
        return downloadId;
    }
    
    // Maps FileDownloader states onto DownloadManager status codes
    public int getStatus(int downloadId) {
        // With known info, the status is checked against the saved path; otherwise the library
        // lookup that ignores completed tasks is used.
        DGDownloadInfo info = getInfo(downloadId);
        
        byte status = 0;
        if (info != null) {
            status = FileDownloader.getImpl().getStatus(downloadId, getDownloadPath(info.getFileName()));
        } else {
            status = FileDownloader.getImpl().getStatusIgnoreCompleted(downloadId);
        }
        // Each library state maps to one DownloadManager code; for example, retry counts as
        // RUNNING and blockComplete as SUCCESSFUL. Any state not listed returns -1.
        if (status == FileDownloadStatus.pending) {
            return DownloadManager.STATUS_PENDING;
        }
        if (status == FileDownloadStatus.paused) {
            return DownloadManager.STATUS_PAUSED;
        }
        if (status == FileDownloadStatus.started || status == FileDownloadStatus.connected
                || status == FileDownloadStatus.progress || status == FileDownloadStatus.retry) {
            return DownloadManager.STATUS_RUNNING;
        }
        if (status == FileDownloadStatus.error) {
            return DownloadManager.STATUS_FAILED;
        }
        if (status == FileDownloadStatus.completed || status == FileDownloadStatus.blockComplete) {
            return DownloadManager.STATUS_SUCCESSFUL;
        }
        return -1;
    }
    
    public String getDownloadPath(String fileName) {
        // Joins the library's default save root and the name; an empty name yields the root
        // followed by a separator.
        return FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileName;
    }
    
    public String getDownloadPath(int downloadId)
    {
        DGDownloadInfo info = getInfo(downloadId);
        // Returns null for unknown ids and blank names. This overload reads the fileName field
        // directly, not getFileName().
        if (info != null && info.fileName != null && !info.fileName.isEmpty()) {
            return getDownloadPath(info.fileName);
        } else {
            return null;
        }
    }
    
    public Uri getUriForDownloadedFile(int downloadId)
    {
        Uri uri = null;
        DGDownloadInfo info = getInfo(downloadId);
        if (info != null) {
            String filePath = getDownloadPath(info.getFileName());
            File file = new File(filePath);
            if (file.exists()) {
                // Builds a content URI through DGFileProvider with the authority package name plus
                // ".provider". It returns null when the id is unknown or the file is not on disk.
                uri = DGFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
            }
        }
        return uri;
    }

    public void cancelDownload(int downloadId) {
        DGDownloadInfo info = getInfo(downloadId);
        // The listener hears a failure with null info before any cleanup, so a retry also triggers
        // this callback.
        if (mListenerEx != null) {
            mListenerEx.onDownloadFailed(downloadId, null);
        }
        Log.e("DGDownloadManagerEx", "cancelDownload");
        if (info != null) {
            cancelDownload(downloadId, info.getFileName());
        } else {
            // Unknown ids still go through cleanup, with an empty file name.
            cancelDownload(downloadId, "");
        }
    }

    public void cancelDownload(int downloadId, String fileName) {
        DGDownloadNotification notification = getNotification(downloadId);
        if (notification != null) {
            // Cancelling the notification first sets its cancel flag, so throttled progress posts
            // still pending do not show it again.
            notification.cancel();
        }
        String savePath = getDownloadPath(fileName);
        // When the library does not clear the task, the temp file and the target file are removed
        // here directly.
        if (!FileDownloader.getImpl().clear(downloadId, savePath)) {
            File file = new File(FileDownloadUtils.getTempPath(savePath));
            if (file.exists()) {
                file.delete();
            }
            file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
        }
        String key = Integer.toString(downloadId);
        // After this, getInfo returns null for the id, so later status, path and retry calls treat
        // it as unknown.
        mNotification.remove(key);
        mDownloadInfo.remove(key);
    }

    public void retryDownload(int downloadId) {
        // Info is read before cancelDownload drops the map entries. The retry is then queued as a
        // new task through addDownload, which uses whatever id the library returns.
        DGDownloadInfo info = getInfo(downloadId);
        cancelDownload(downloadId);
        if (info != null) {
            addDownload(info);
        }
    }

    public void clear() {
        // Drops all task data in the library but leaves both maps untouched.
        FileDownloader.getImpl().clearAllTaskData();
    }

    /**
     * Looks in the notification map first, then mDownloadInfo, and returns null if the id is in
     * neither.
     */
    protected DGDownloadInfo getInfo(int downloadId) {
        DGDownloadNotification notification = getNotification(downloadId);
        if (notification != null) {
            return notification.getInfo();
        }
        String key = Integer.toString(downloadId);
        if (mDownloadInfo.containsKey(key)) {
            return mDownloadInfo.get(key);
        }
        return null;
    }

    protected DGDownloadNotification getNotification(int downloadId) {
        String key = Integer.toString(downloadId);
        if (mNotification.containsKey(key)) {
            return mNotification.get(key);
        }
        return null;
    }
}
