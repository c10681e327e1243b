/*
 * Queues APK downloads one at a time, runs each through either the system-backed DGDownloadManager
 * or the DGDownloadManagerEx fallback, and opens the package installer when a download finishes. A
 * JSON object cached in mJsonData and saved in SharedPreferences under K_DATA maps each file name
 * to its download id, package name and save time, and getId reads ids back from it. The same
 * preferences file also holds file-name-to-path entries written by downLoadNext, which addDownload
 * and removePackage read to reinstall or delete finished files. Backend callbacks go to an
 * optional Listener and advance the queue through downLoadNext.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DGApkManager implements DGDownloadManagerEx.Listener, DGDownloadManager.Listener {
    final String TAG = "downloader";
    final String K_PREF = "DGApkManager";
    final String K_DATA = "DATA";
    final static String K_ID = "id";
    final static String K_DATE = "date";
    public final static String K_FILE_NAME = "fileName";
    public final static String K_PACKAGE_NAME = "packageName";

    /**
     * Holds the application context taken in the constructor; installApk starts the installer from
     * it, which is why that intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    Context mContext = null;

    /**
     * Selects the backend: true sends most calls to DGDownloadManager with long ids, false to
     * DGDownloadManagerEx with ids cast to int.
     */
    boolean bDownloaderEnabled = false;

    SharedPreferences mSharedPref = null;
    /**
     * Filled lazily by getJsonData; keys are file names, values are objects holding K_ID,
     * K_FILE_NAME, K_PACKAGE_NAME and K_DATE.
     */
    private JSONObject mJsonData = null;
    private Listener mListener = null;
    /**
     * Pending downloads in order; the head is started when nothing is current, and an info is
     * added only if no equal one (same url and file name) is already queued.
     */
    LinkedList<DGDownloadInfo> downLoadList = new LinkedList<>();
    /**
     * Download being worked on; null lets addDownload start the queue head, and downLoadNext
     * clears it when its recorded id finishes or fails.
     */
    private DGDownloadInfo currentDownLoadInfo = null;
    /**
     * Flag of the most recent addDownload call; the int-id completion callback skips auto-install
     * when it is true, and downLoadNext sets it to true when it starts the next item.
     */
    private boolean isDcb;
    /**
     * Lets the leftover-download cleanup in addDownload run only on the first DcbCall of this
     * instance.
     */
    private boolean isFirst = true;

    public static synchronized DGApkManager getInstance(Context context) {
        // Created lazily under the class lock; the context passed on later calls is ignored once
        // the instance exists.
        if (mInstance == null)
            mInstance = new DGApkManager(context);
        return mInstance;
    }

    private static DGApkManager mInstance = null;

    public DGApkManager(Context context) {
        mContext = context.getApplicationContext();
        // The system-backed downloader is used only when DGDownloadManager reports it can download
        // and exposes a non-null DownloadManager; otherwise the fallback is used.
        bDownloaderEnabled = DGDownloadManager.canDownload(context) && DGDownloadManager.getInstance(context).getDownloadManager() != null;
        mSharedPref = context.getSharedPreferences(K_PREF, Context.MODE_PRIVATE);
        // Registers this object as listener on the chosen backend only.
        if (bDownloaderEnabled)
            getDownloader().setListener(this);
        else
            getDownloaderEx().setListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void enableDownloader(boolean enable) {
        // Only switching to false registers a listener here, on the fallback; switching to true
        // relies on the listener the constructor may have set.
        bDownloaderEnabled = enable;
        if (!enable)
            getDownloaderEx().setListener(this);
    }

    public boolean getEnableDownloader() {
        return bDownloaderEnabled;
    }

    public Context getContext() {
        return mContext;
    }

    public DGDownloadManager getDownloader() {
        return DGDownloadManager.getInstance(mContext);
    }

    public DGDownloadManagerEx getDownloaderEx() {
        return DGDownloadManagerEx.getInstance(mContext);
    }

    public void savePreference() {
        // Writes the whole map with commit, so it is on disk when the method returns, unlike the
        // path entries elsewhere, which use apply.
        String data = getJsonData().toString();
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(K_DATA, data);
        editor.commit();
    }

    /**
     * 创建下载
     *
     * @param info
     * @return true:download, false:download ignored.
     */
    public boolean addDownload(DGDownloadInfo info, boolean DcbCall) {
        // Returns true when a download was started and recorded, or when one for this file name is
        // already running, paused or pending; returns false when an existing file is installed
        // instead, when the info is only queued behind the current one, or when starting or
        // recording it fails.
        isDcb = DcbCall;
        /**
         * 首次调用时取消之前遗留的未完成下载
         */
        if (DcbCall && isFirst) {
            // The cleanup cancels each recorded system download still running, paused or pending;
            // entries that fail to parse are skipped, and nothing is cancelled in fallback mode.
            isFirst = false;
            JSONObject jsonObject = getJsonData();
            Iterator<String> sIterator = jsonObject.keys();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                try {
                    JSONObject obj = jsonObject.getJSONObject(key);
                    long id = obj.getLong(K_ID);
                    if (bDownloaderEnabled) {
                        int status = getDownloader().getStatus(id);
                        boolean running = DownloadManager.STATUS_RUNNING == status;
                        boolean paused = DownloadManager.STATUS_PAUSED == status;
                        boolean pending = DownloadManager.STATUS_PENDING == status;
                        if (running || paused || pending)
                            getDownloader().cancelDownload(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // A path stored by downLoadNext under this file name means the APK was downloaded before;
        // if that file still exists, the installer is opened again instead of downloading.
        if (DcbCall) {
            //防止多次调起
            String path = mSharedPref.getString(info.getFileName(), "");
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                installApk(getId(info.getFileName()));
                return false;
            }
        }
        // In system mode getStatus gives -1 for a file name with no record, so a new file falls
        // through to queuing.
        int status = getStatus(info.getFileName());
        boolean running = DownloadManager.STATUS_RUNNING == status;
        boolean paused = DownloadManager.STATUS_PAUSED == status;
        boolean pending = DownloadManager.STATUS_PENDING == status;
        // An active download is reused rather than duplicated; only non-Dcb calls ask
        // DGDownloadManager to restart its handling of that id.
        if (running || paused || pending) {
            long id = getId(info.getFileName());
            if (!DcbCall) {
                DGDownloadManager.getInstance(mContext).reStartHandle(info, id);
            }
            return true;
        }

        if (!downLoadList.contains(info)) {
            downLoadList.add(info);
        }
        boolean bRet = false;
        // Work starts only when nothing is current; otherwise the info waits in the queue until
        // downLoadNext starts it.
        if (currentDownLoadInfo == null && downLoadList.size() > 0) {
            currentDownLoadInfo = downLoadList.get(0);
            // Drops any earlier record and download for this file name before the new id is saved.
            cancelDownload(info.getFileName());
            if (bDownloaderEnabled) {
                long id = getDownloader().addDownload(info);
                // An id of -1 means the system request was not created; the info leaves the queue
                // and current is cleared so a later call can start another.
                if (-1 != id) {
                    bRet = saveInfo(id, info);
                    // An id that cannot be recorded would never be found again by file name, so
                    // its download is cancelled.
                    if (!bRet) {
                        getDownloader().cancelDownload(id);
                    }
                } else {
                    Log.e(TAG, "addDownload failed! url=" + info.getUrl());
                    downLoadList.remove(info);
                    currentDownLoadInfo = null;
                }
            } else {
                int id = getDownloaderEx().addDownload(info);
                bRet = saveInfo(id, info);
                if (!bRet) {
                    getDownloaderEx().cancelDownload(id, info.getFileName());
                }
            }
        }
        return bRet;
    }

    public void cancelDownload(String fileName) {
        // Cancels by the id recorded for the file name, removes the record and saves the map; any
        // exception is swallowed. The fallback also gets the file name, and its cast id is -1 when
        // nothing was recorded.
        try {
            long id = getId(fileName);
            if (bDownloaderEnabled) {
                if (-1 != id)
                    getDownloader().cancelDownload(id);
            } else {
                getDownloaderEx().cancelDownload((int) id, fileName);
            }

            getJsonData().remove(fileName);

            savePreference();
        } catch (Exception e) {

        }
    }

    public void cleanCache() {
        // Cancels every recorded download in the active backend, clears the fallback's own state,
        // then replaces the map with an empty one and saves it; unparsable entries are skipped but
        // still dropped by the reset.
        JSONObject jsonData = getJsonData();
        Iterator<String> sIterator = jsonData.keys();
        while (sIterator.hasNext()) {
            String key = sIterator.next();
            try {
                JSONObject obj = jsonData.getJSONObject(key);
                long id = obj.getLong(K_ID);
                if (bDownloaderEnabled) {
                    if (-1 != id)
                        getDownloader().cancelDownload(id);
                } else {
                    // Entries without K_FILE_NAME are cancelled by id alone.
                    if (obj.has(K_FILE_NAME)) {
                        String fileName = obj.getString(K_FILE_NAME);
                        getDownloaderEx().cancelDownload((int) id, fileName);
                    } else
                        getDownloaderEx().cancelDownload((int) id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!bDownloaderEnabled)
            getDownloaderEx().clear();
        mJsonData = new JSONObject();
        savePreference();
    }

    public void removeByExpires(long diff) {
        // Drops entries whose K_DATE is at least diff milliseconds old, cancelling their downloads
        // first; with diff 86400000, an entry saved 25 hours ago (90000000 ms) goes and one saved
        // 23 hours ago stays. Preferences are written only if something was removed.
        long curDate = System.currentTimeMillis();
        JSONObject jsonData = getJsonData();
        Iterator<String> sIterator = jsonData.keys();
        List<String> removeList = new ArrayList<String>();
        while (sIterator.hasNext()) {
            String key = sIterator.next();
            try {
                JSONObject obj = jsonData.getJSONObject(key);
                if ((curDate - obj.getLong(K_DATE)) >= diff) {
                    long id = obj.getLong(K_ID);
                    if (bDownloaderEnabled) {
                        if (-1 != id)
                            getDownloader().cancelDownload(id);
                    } else {
                        if (obj.has(K_FILE_NAME)) {
                            String fileName = obj.getString(K_FILE_NAME);
                            getDownloaderEx().cancelDownload((int) id, fileName);
                        } else
                            getDownloaderEx().cancelDownload((int) id);
                    }
                    removeList.add(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Keys are removed after the loop so the map is not changed while its keys are iterated.
        if (!removeList.isEmpty()) {
            for (int i = 0; i < removeList.size(); i++)
                jsonData.remove(removeList.get(i));
            savePreference();
        }
    }

    public int getStatus(String fileName) {
        // System mode returns -1 when no id is recorded; fallback mode passes the cast id on even
        // when it is -1.
        long id = getId(fileName);
        if (bDownloaderEnabled)
            return (-1 != id) ? getDownloader().getStatus(id) : -1;
        else
            return getDownloaderEx().getStatus((int) id);
    }

    public String getDownloadPath(String fileName) {
        // System mode needs a recorded id; the fallback looks the path up by file name directly.
        if (bDownloaderEnabled) {
            final long id = getId(fileName);
            if (-1 != id)
                return getDownloader().getDownloadPath(id);
            else
                return null;
        } else
            return getDownloaderEx().getDownloadPath(fileName);
    }

    public Uri getUriForDownloadedFile(String fileName) {
        final long id = getId(fileName);
        if (bDownloaderEnabled)
            return (-1 != id) ? getDownloader().getUriForDownloadedFile(id) : null;
        else
            return getDownloaderEx().getUriForDownloadedFile((int) id);
    }

    public Uri getUriForFile(String path) {
        // Wraps a local file in a content Uri from DGFileProvider, using the app package name plus
        // ".provider" as authority.
        return DGFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path));
    }

    public void installApk(String fileName) {
        // Does nothing when no id is recorded for the file name.
        long id = getId(fileName);
        Log.e("installApk", "id" + id);
        if (-1 != id)
            installApk(id);
    }

    public void installApk(long id) {
        try {
            if (bDownloaderEnabled) {
                try {
                    if (getDownloader().getUriForDownloadedFile(id) != null) {
                        installApk(getDownloader().getUriForDownloadedFile(id));
                    } else {
                        installApk(getUriForFile(Uri.parse(getDownloader().getDownloadPath(id)).getPath()));
                    }
                } catch (RuntimeException e) {
                    installApk(getUriForFile(Uri.parse(getDownloader().getDownloadPath(id)).getPath()));
                }

            } else {
                try {
                    installApk(getDownloaderEx().getUriForDownloadedFile((int) id));
                } catch (RuntimeException e) {
                    String downLoadPath = getDownloaderEx().getDownloadPath((int) id);
                    if (downLoadPath != null) {
                        installApk(getUriForFile(downLoadPath));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void installApk(Uri uri) throws RuntimeException {
        // A null uri is ignored; exceptions from startActivity reach the caller.
        if (uri != null) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required when starting an activity from the application context, and the
            // read grant lets the installer open a content Uri.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(installIntent);
        }
    }

    @Override
    public void onDownloadCompleted(long id) {
        // Completion with a long id: notifies the listener with no info, advances the queue, then
        // opens the installer for that id whatever isDcb holds.
        if (mListener != null)
            mListener.onDownloadCompleted((int) id, null);
        downLoadNext((int) id);

        installApk(id);
    }

    /**
     * 获取apk的id
     *
     * @param fileName
     * @return
     */
    long getId(String fileName) {
        // Returns -1 when the file name has no record or its K_ID cannot be read; callers treat -1
        // as no download.
        JSONObject jsonData = getJsonData();
        if (!jsonData.has(fileName))
            return -1;

        try {
            JSONObject obj = jsonData.getJSONObject(fileName);
            return obj.getLong(K_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public JSONObject getJsonData() {
        // Parses the stored K_DATA once and caches it; a missing or empty value gives an empty
        // object. If parsing fails, mJsonData stays null, null is returned and the next call tries
        // again.
        if (mJsonData == null) {
            String data = mSharedPref.getString(K_DATA, "");
            try {
                mJsonData = (data == null || data.isEmpty()) ? new JSONObject() : new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonData;
    }

    boolean saveInfo(long id, DGDownloadInfo info) {
        // Replaces any record for the file name with the new id, names and current time, then
        // saves the map; returns false if a JSONException occurs.
        try {
            JSONObject obj = new JSONObject();
            obj.put(K_ID, id);
            obj.put(K_FILE_NAME, info.getFileName());
            obj.put(K_PACKAGE_NAME, info.getPackageName());
            obj.put(K_DATE, System.currentTimeMillis());
            JSONObject jsonData = getJsonData();
            jsonData.put(info.getFileName(), obj);
            savePreference();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //DGDownloadManagerEx.Listeners
    @Override
    public void onDownloadCompleted(int id, DGDownloadInfo info) {
        // The queue advances here only in fallback mode, and auto-install happens only in fallback
        // mode when the last addDownload was not a Dcb call.
        if (mListener != null)
            mListener.onDownloadCompleted(id, info);
        if (!bDownloaderEnabled) downLoadNext(id);
        if (!isDcb && !bDownloaderEnabled) {
            installApk(id);
        }
    }

    @Override
    public void onDownloadFailed(int id, DGDownloadInfo info) {
        // Failures advance the queue in either mode.
        if (mListener != null)
            mListener.onDownloadFailed(id, info);

        downLoadNext(id);
    }

    private void downLoadNext(int id) {
        // Clears currentDownLoadInfo only when the id matches its recorded id, then passes the
        // queue head to addDownload with DcbCall true.
        if (currentDownLoadInfo != null) {
            long currentId = getId(currentDownLoadInfo.getFileName());
            if (id == currentId) {
                if (downLoadList.size() > 0) {
                    downLoadList.remove(currentDownLoadInfo);
                }
                currentDownLoadInfo = null;
            }
            if (downLoadList.size() > 0) {
                addDownload(downLoadList.get(0), true);
            }
        }
        String downLoadPath = "";
        if (bDownloaderEnabled) {
            downLoadPath = getDownloader().getDownloadPath(id);
        } else {
            downLoadPath = getDownloaderEx().getDownloadPath(id);
        }
        try {
            if (!TextUtils.isEmpty(downLoadPath))
                downLoadPath = URLDecoder.decode(downLoadPath, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(downLoadPath)) {
            String path = downLoadPath.replace("file://", "");
            File file = new File(path);
            if (file.exists()) {
                // Keyed by the file's own name, the key addDownload and removePackage use to find
                // finished files.
                mSharedPref.edit().putString(file.getName(), path).apply();
            }
        }
    }

    @Override
    public void onDownloadProgress(int id, DGDownloadInfo info, int progress, int max) {
        if (mListener != null)
            mListener.onDownloadProgress(id, info, progress, max);
    }

    public void removePackage() {
        // For each record with a package name, marks its file when that package is installed, or
        // when the backend reports no Uri for it but a local path is stored; remove-then-add keeps
        // a name from being listed twice. Marked files then lose their record, their stored path
        // and the file on disk.
        JSONObject jsonData = getJsonData();
        Iterator<String> sIterator = jsonData.keys();
        ArrayList<String> removeList = new ArrayList<String>();
        while (sIterator.hasNext()) {
            String key = sIterator.next();
            try {
                JSONObject obj = jsonData.getJSONObject(key);
                String packageName = obj.optString(K_PACKAGE_NAME, "");
                String fileName = obj.optString(K_FILE_NAME, "");
                if (!TextUtils.isEmpty(packageName)) {
                    if (getAppIsInstalled(mContext, packageName)) {
                        removeList.add(fileName);
                    }
                    long id = getId(fileName);
                    Uri uri;
                    if (bDownloaderEnabled) {
                        uri = getDownloader().getUriForDownloadedFile(id);
                    } else {
                        uri = getDownloaderEx().getUriForDownloadedFile((int) id);
                    }
                    String filePath = mSharedPref.getString(fileName, "");
                    if (uri == null && !TextUtils.isEmpty(filePath)) {
                        removeList.remove(fileName);
                        removeList.add(fileName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Records are removed after the loop so the map is not changed while its keys are
        // iterated; the map is saved once per removed file.
        for (int i = 0; i < removeList.size(); i++) {
            String fileName = removeList.get(i);
            jsonData.remove(fileName);
            savePreference();
            String filePath = mSharedPref.getString(fileName, "");
            mSharedPref.edit().remove(fileName).apply();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public boolean getAppIsInstalled(Context context, String packageName) {
        // True only when PackageManager returns info for the package; a null or empty name, a null
        // context or a NameNotFoundException gives false.
        if (packageName != null && !"".equals(packageName)) {
            ApplicationInfo appInfo = null;
            if (context != null) {
                try {
                    final PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        appInfo = packageManager.getApplicationInfo(packageName, 0);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            return appInfo != null;
        } else {
            return false;
        }
    }

    /**
     * Receives forwarded backend callbacks; on the long-id completion path info is always null.
     */
    public interface Listener {
        void onDownloadCompleted(int id, DGDownloadInfo info);

        void onDownloadFailed(int id, DGDownloadInfo info);

        void onDownloadProgress(int id, DGDownloadInfo info, int progress, int max);
    }
}
