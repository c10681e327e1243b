/*
 * Describes one download request: source url, target file name, optional package name and display
 * text, plus request options that default to visible, scannable and allowed on metered and roaming
 * networks. When no file name is given, getFileName derives one from the url's last path segment,
 * and equals and isValid use that resolved name. Options are public fields, with setVisible for
 * chained visibility changes and withApk for APK requests.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

public class DGDownloadInfo {
    public String packageName;
    public String url;
    public String fileName;
    public String title;
    public String description;
    public boolean displayed = true;// Is this downloads visible
    public boolean scanning = true;// Allow the media scanning
    public boolean overMetered = true;// Download over metered connection
    public boolean overRoaming = true;// Download while roaming
    public String mimeType;// The  MIME content-type of the downloaded file.
    public int networkType = 3;// Network types over which this download is allowed to proceed
    public int notifications = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;// Visibility of the download notification
    public String getPackageName() {
        // Never returns null, so records saved by DGApkManager hold an empty string when no
        // package is set.
        if (packageName == null) {
            return "";
        }
        return packageName;
    }
    public DGDownloadInfo(String url) {
        this.url = url;
        // Stores the url-derived name in the field, so it no longer changes if url is reassigned.
        fileName=getFileName();
    }

    public DGDownloadInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public DGDownloadInfo(String url, String fileName, String packageName) {
        this.url = url;
        this.fileName = fileName;
        this.packageName = packageName;
    }

    public DGDownloadInfo(String url, String fileName, String title,String description) {
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description=description;
    }

    public static DGDownloadInfo withApk(String url, String fileName) {
        DGDownloadInfo info = new DGDownloadInfo(url, fileName);
        info.mimeType = "application/vnd.android.package-archive";
        return info;
    }

    @Override
    public String toString() {
        return "DGDownloadInfo{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equal when urls match and resolved file names match, so an info built from a url alone
        // equals one that names the same last path segment explicitly.
        if (this == o)
            return true;
        if (o instanceof DGDownloadInfo) {
            return this.url.equals(((DGDownloadInfo) o).url) && TextUtils.equals(getFileName(), ((DGDownloadInfo) o).getFileName());
        } else {
            return super.equals(o);
        }
    }

    public DGDownloadInfo setVisible(boolean visible) {
        // Keeps displayed and notifications in step: hidden uses VISIBILITY_HIDDEN, visible
        // restores notify-on-completion; returns this for chaining.
        displayed = visible;
        notifications = visible ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN;
        return this;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(getFileName());
    }

    public Uri getUrl() {
        return (!TextUtils.isEmpty(url)) ? Uri.parse(url) : null;
    }

    // Falls back to the last path segment of the url
    public String getFileName() {
        // A url whose path ends in /files/app.apk gives app.apk; the result is still null when the
        // url is empty or has no path segment.
        if (fileName == null && url != null) {
            Uri uri = getUrl();
            if (uri != null)
                return uri.getLastPathSegment();
        }
        return fileName;
    }
}
