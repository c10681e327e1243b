package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadProperties;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's download services, which Robolectric does not run by itself: the system download
 * provider behind DownloadManager ({@link Provider}, a shadow to register with
 * {@code @Config(shadows = HostDownloads.Provider.class)}) and the binding of FileDownloader's
 * service. Either way the bytes come from the network (the network stand-in).
 */
public final class HostDownloads {

    static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";

    private HostDownloads() {
    }

    /**
     * Call once after the Application exists. With {@code downloadProvider} the device has an
     * enabled download provider (as a phone does), so the app takes the DownloadManager path;
     * without it the app falls back to FileDownloader, whose service is then bound here.
     */
    public static void setUp(Application app, boolean downloadProvider) {
        if (downloadProvider) {
            PackageInfo info = new PackageInfo();
            info.packageName = DOWNLOAD_PROVIDER;
            shadowOf(app.getPackageManager()).installPackage(info);
            return;
        }
        FileDownloadHelper.holdContext(app);
        Class<? extends Service> cls = FileDownloadProperties.getImpl().processNonSeparate
                ? FileDownloadService.SharedMainProcessService.class
                : FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /** The download provider: each enqueued request is fetched on its own thread. */
    @Implements(DownloadManager.class)
    public static class Provider extends ShadowDownloadManager {

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest r = Shadow.extract(request);
            r.setTotalSize(-1);
            r.setStatus(DownloadManager.STATUS_PENDING);
            new Thread(() -> fetch(id, r), "download-" + id).start();
            return id;
        }

        private void fetch(long id, ShadowRequest r) {
            String title = r.getTitle() != null ? r.getTitle().toString() : r.getDestination().getLastPathSegment();
            notify(id, title, "Downloading");
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + c.getResponseCode());
                }
                long total = c.getContentLengthLong();
                r.setTotalSize(total);
                r.setStatus(DownloadManager.STATUS_RUNNING);
                File file = new File(r.getDestination().getPath());
                file.getParentFile().mkdirs();
                long n = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int k; (k = in.read(buf)) > 0; ) {
                        out.write(buf, 0, k);
                        n += k;
                        if (n < total) {
                            r.setBytesSoFar(n);
                        }
                    }
                }
                // The status is final before the byte count reaches the total, as on a phone.
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                r.setTotalSize(n);
                r.setBytesSoFar(n);
                notify(id, title, "Download complete");
            } catch (Exception e) {
                System.out.println("[download provider] " + r.getUri() + " failed: " + e);
                // Any error fails the download at once. The system provider instead pauses on
                // network errors and retries.
                r.setStatus(DownloadManager.STATUS_FAILED);
                notify(id, title, "Download failed");
            }
        }

        /** The provider's own notification, as the system shows for a visible download. */
        private static void notify(long id, String title, String text) {
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            new Handler(Looper.getMainLooper()).post(() -> {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(DOWNLOAD_PROVIDER, (int) id, new android.app.Notification.Builder(context, "downloads")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(title)
                        .setContentText(text)
                        .build());
            });
        }
    }
}
