/*
 * Wraps the platform DownloadManager for one download at a time. addDownload builds and enqueues a
 * request, records its id in mDownloadId and hands the info to DGApkManager. A Runnable on
 * mHandler then polls that id every 200 ms and reports progress, success or failure to a single
 * Listener. Status, local URI and content URI lookups query the system by id and do not depend on
 * the poll. The listener must be set before addDownload for polling to start, and starting a new
 * download, cancelling or calling the remove methods clears any running poll.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

public class DGDownloadManager { 
    public interface Listener {
        void onDownloadProgress(int downloadId, DGDownloadInfo info, int soFarBytes, int totalBytes);
        void onDownloadCompleted(int downloadId, DGDownloadInfo info);
        void onDownloadCompleted(long downloadId);
        void onDownloadFailed(int downloadId, DGDownloadInfo info);
    }
    
    static final String TAG = "downloader";
    
    /**
     * Package name of the system downloads provider, whose enabled state canDownload inspects.
     */
    static final String DOWNLOAD_COMPONENT = "com.android.providers.downloads";

    protected Context mContext = null;
    private DownloadManager mDownloadManager = null;
    /**
     * -9999 marks that no id has been enqueued or adopted yet. reStartHandle only acts while it
     * holds this value, and each addDownload overwrites it, so the instance tracks only the latest
     * id.
     */
    private long mDownloadId = -9999;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this object, and mRefresh runs on that thread.
     */
    private Handler mHandler = new Handler();
    public String mApkPath;
    Listener mListener;
    private DGDownloadInfo info;

    public DGDownloadManager(Context context) {

        // Keeps the application context rather than the one passed in, since the instance lives in
        // a static field.
        mContext = context.getApplicationContext();

    }

    private static DGDownloadManager mInstance;   
    /**
     * Lazily creates one shared instance; the context matters only on the first call, and later
     * calls ignore it.
     */
    public static synchronized DGDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DGDownloadManager(context);
        }
        return mInstance;
    }
    
    // Open DownloadManager may failed when disabled
    public static boolean canDownload(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            // getApplicationEnabledSetting throws IllegalArgumentException when the package is
            // absent; that and any other exception end in false below.
            int setting = pm.getApplicationEnabledSetting(DOWNLOAD_COMPONENT);
            // Only the three disabled states block downloading; DEFAULT and ENABLED both return
            // true.
            return setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public Context getContext()
    {
        return mContext;
    }    

    public DownloadManager getDownloadManager() {
        // Looked up once and cached. It may be null if the service is unavailable, and each caller
        // checks for that.
        if(mDownloadManager == null) {
            mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        return  mDownloadManager;
    }

    public void removeHandle() {
        if (mHandler != null) {
            // remove the refresh
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Returns the system download id, or -1 on each failure path: invalid info, no URL, no system
     * service, or a RuntimeException from enqueue.
     */
    public long addDownload(DGDownloadInfo info)
    {
        if(!info.isValid()) {
            Log.e(TAG, "Invalid DGDownloadInfo!");
            return  -1;
        }

        Uri uri = info.getUrl();
        if(uri == null) {
            Log.e(TAG, "Invalid DGDownloadInfo!");
            return  -1;
        }

        DownloadManager downloadManager = getDownloadManager();
        // Stored before the service check so that mRefresh reports its callbacks with this info.
        this.info = info;

        if(downloadManager == null) {
            return  -1;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(info.overRoaming);
        request.setAllowedNetworkTypes(info.networkType);
        request.setVisibleInDownloadsUi(info.displayed);
        request.setNotificationVisibility(info.notifications);

        if(info.mimeType != null) {
            request.setMimeType(info.mimeType);
        }

        if (info.scanning) {
            request.allowScanningByMediaScanner();
        }

        // setAllowedOverMetered needs API 16; older devices keep the platform default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(info.overMetered);
        }

        // Saves into the app-specific external files directory under Downloads, using
        // info.getFileName() as the name.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, info.getFileName());
        Log.e("Environment.DIRECTORY_DOWNLOADS,","Environment.DIRECTORY_DOWNLOADS,"+Environment.DIRECTORY_DOWNLOADS);

        if(info.title != null) {
            request.setTitle(info.title);
        }

        if(info.description != null) {
            request.setDescription(info.description);
        }

        try {
            mDownloadId = downloadManager.enqueue(request);
            // Polling starts only if a listener is already set. Clearing pending callbacks first
            // keeps a single mRefresh chain alive, now for the new id.
            if (mListener != null) {
                // Removes pending method calls and messages from the default looper.
                mHandler.removeCallbacksAndMessages(null);
                // Causes the Runnable r to be added to the message queue. The runnable will be run on the thread to which this handler is attached.
                mHandler.post(mRefresh);
            }
            // Records the info against the new id in DGApkManager.
            DGApkManager.getInstance(mContext).saveInfo(mDownloadId, info);
            return mDownloadId;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the DownloadManager STATUS_* code for the id, or -1 when there is no service, no
     * matching row or no status column.
     */
    public int getStatus(long downloadId)
    {
        DownloadManager downloadManager = getDownloadManager();
        int status = -1;
        if(downloadManager != null) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if(-1 != index) {
                        status = cursor.getInt(index);
                    }
                }
                cursor.close();
            }
        }

        return status;
    }
    
    /**
     * Returns the row's COLUMN_LOCAL_URI string, which is a URI string rather than a bare path, or
     * null when unavailable.
     */
    public String getDownloadPath(long downloadId)
    {
        DownloadManager downloadManager = getDownloadManager();
        String downloadPath = null;
        if(downloadManager != null) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    if(-1 != index) {                    
                        downloadPath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        
        return downloadPath;        
    }
    
    public Uri getUriForDownloadedFile(long downloadId)
    {
        DownloadManager downloadManager = getDownloadManager();
        // Returns null when the system service is missing.
        return downloadManager != null ? downloadManager.getUriForDownloadedFile(downloadId) : null;
    }

    public void removeHandler() {
        if (mHandler != null) {
            // remove the refresh
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops polling before removing the id, so no callback fires for this removal. The poll is
     * stopped for whatever id mDownloadId holds, even if it differs from downloadId.
     */
    public void cancelDownload(long downloadId) {
        removeHandler();
        DownloadManager downloadManager = getDownloadManager();
        if (downloadManager != null) {
            downloadManager.remove(downloadId);
        }
    }

    /**
     * Resumes polling for an id enqueued earlier, but only on an instance that has not tracked any
     * id yet; later calls are ignored. Unlike addDownload, it posts even when no listener is set.
     */
    public void reStartHandle(DGDownloadInfo info, long downloadId) {
        if (mDownloadId == -9999) {
            this.info = info;
            mDownloadId = downloadId;
            mHandler.post(mRefresh);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * One polling pass queries the row for mDownloadId and reports failure, progress or success.
     * It then reschedules itself after 200 ms unless the download succeeded, failed or vanished.
     */
    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId);
            Cursor cursor = getDownloadManager().query(query);
            boolean complete  = false;
            // The id filter yields at most one row, so this loop body runs at most once.
            while (cursor.moveToNext()) {
                int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int mediaTypeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // A failed status ends polling at once through onDownloadFailed.
                if (cursor.getInt(statusIndex) == DownloadManager.STATUS_FAILED) {
                    complete = true;
                    if (mListener != null) {
                        mListener.onDownloadFailed((int)mDownloadId, info);
                    }
                    break;
                }
                String url = cursor.getString(localUriIndex);
                // Until a local URI exists, no progress is reported; complete stays false, so the
                // poll repeats.
                if(url == null)
                {
                    break;
                }
                if (mListener != null) {
                    // Byte counts are narrowed to int, and the total is -1 while the size is
                    // unknown. For example, 3 MiB of 10 MiB arrives as 3145728 and 10485760.
                    mListener.onDownloadProgress((int)mDownloadId, info, (int)cursor.getLong(bytesSoFarIndex), (int)cursor.getLong(totalSizeIndex));
                }
                // Success is reported through the long-id overload, right after a final progress
                // callback for the same pass.
                if (cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    complete = true;
                    if (mListener != null) {
                        mListener.onDownloadCompleted(mDownloadId);
                    }
                }
                if(complete)
                    continue;
            }
            // An empty cursor means the row is gone, and that is reported as a failure.
            if (cursor.getCount() == 0) {
                // the download was removed (e.g. by the user) while polling
                complete = true;
                if (mListener != null) {
                    mListener.onDownloadFailed((int)mDownloadId, info);
                }
            }
            cursor.close();
            if (!complete) {
                // request another update action after 0.2 sec
                mHandler.postDelayed(mRefresh, 200);
            }
        }
    };
}
