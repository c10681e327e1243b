/*
 * Tests the in-app update dialog and the cross-promo downloads against a local HTTP server. The
 * server answers each path from the served map, and tests add or replace entries as they go. setUp
 * clears five singletons through reflection and starts the server. Each test calls
 * HostDownloads.setUp, drives the dialog, manager or notification, and then uses waitFor to
 * advance the main looper until an install intent, a button label or a notification appears. The
 * install intent is taken from the application's next started activity, and the downloaded file is
 * compared byte for byte with apk.
 */
package com.melteno.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.degoo.diguogameshow.RemoteConfig;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.support.DGApkManager;
import com.melteno.support.DGDownloadInfo;
import com.melteno.support.DGDownloadManager;
import com.melteno.support.DGDownloadManagerEx;
import com.melteno.support.DGDownloadNotification;
import com.sun.net.httpserver.HttpServer;

import host.HostDownloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** J15 (in-app update) and J16 (cross-promo download) with a local server as the network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostDownloads.Provider.class)
public class UpdateJobsTest {

    /**
     * Maps a request path to its bytes. A path with no entry gets a 404, and the retry test relies
     * on this by adding the APK only after the first failure.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * 64 KiB of bytes from Random seeded with 4, so the content is the same on every run and can
     * be compared with the downloaded file.
     */
    private final byte[] apk = new byte[64 * 1024];
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each class keeps its singleton in a static mInstance. Clearing it makes every test build
        // fresh objects with that test's application and activity.
        for (Class<?> c : new Class<?>[] {UpdateManager.class, UpDateDialog.class, DGApkManager.class,
                DGDownloadManager.class, DGDownloadManagerEx.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        new Random(4).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body. A zero-length entry passes 0, which HttpServer treats
            // as a chunked body of unknown length, and that body still ends empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Each round moves the main looper clock forward 100 ms, running delayed tasks, and sleeps 25
     * ms of real time. 400 rounds give about 10 s of real time and 40 s of looper time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private UpDateDialog startUpdate(boolean mandatory) {
        return startUpdate(mandatory, 150);
    }

    /**
     * Builds a resumed Activity and starts an update offering version "1.0.1" with the given coin
     * amount. idle() lets the dialog show before the latest dialog is taken from the shadow.
     */
    private UpDateDialog startUpdate(boolean mandatory, int coin) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.getInstance(activity, url("/apk/solitaire.apk"), "1.0.1", mandatory, coin).start();
        shadowOf(Looper.getMainLooper()).idle();
        UpDateDialog dialog = (UpDateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(UpDateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateDownloadsThroughDownloadManagerAndInstalls() throws Exception {
        HostDownloads.setUp(app, true);
        served.put("/apk/solitaire.apk", apk);
        UpDateDialog dialog = startUpdate(false);
        // A non-mandatory update shows the close button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertTrue(text(dialog, R.id.tv_coin_content).contains("150"));

        dialog.findViewById(R.id.tv_control).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The update APK is expected under the app's external Downloads directory, named after the
        // app_name string.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        waitFor(() -> text(dialog, R.id.tv_control).equals(app.getString(R.string.install)));
    }

    @Test
    public void failedDownloadOffersRetryAndMandatoryHasNoClose() throws Exception {
        HostDownloads.setUp(app, true);
        UpDateDialog dialog = startUpdate(true);
        // A mandatory update hides the close button.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());

        dialog.findViewById(R.id.tv_control).performClick();
        // Nothing is served yet, so the download gets a 404 and the button turns to retry.
        waitFor(() -> text(dialog, R.id.tv_control).equals(app.getString(R.string.retry)));

        // Adding the entry now makes the second click succeed and reach the install intent.
        served.put("/apk/solitaire.apk", apk);
        dialog.findViewById(R.id.tv_control).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void crossPromoDownloadNotifiesAndInstallsFromNotification() throws Exception {
        HostDownloads.setUp(app, false);
        served.put("/apk/other.apk", apk);
        DGApkManager manager = DGApkManager.getInstance(app);
        DGDownloadManagerEx.setSmallIcon(R.mipmap.app_icon);
        manager.addDownload(new DGDownloadInfo(url("/apk/other.apk"), "other.apk", "com.example.other"), true);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String complete = app.getString(com.melteno.support.R.string.download_complete);
        // Waits until exactly one notification is active and its text is the download_complete
        // string.
        waitFor(() -> nm.getActiveNotifications().length == 1 && complete.equals(
                nm.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the notification's content intent is what starts the install activity.
        nm.getActiveNotifications()[0].getNotification().contentIntent.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huoyu.solitairecardgame.toutiao.provider", install.getData().getAuthority());
        // The file is looked up by the name given in DGDownloadInfo, and its bytes must equal apk.
        String path = DGDownloadManagerEx.getInstance(app).getDownloadPath("other.apk");
        assertTrue(install.getData().getPath().endsWith("/other.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void remoteConfigComparesVersionsPartByPart() throws Exception {
        // The version name 1.0.9 and the meta-data URL are set before AppContext reads them.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.0.9";
        info.applicationInfo.metaData.putString("com.melteno.remoteconfig.url", url("/update.json"));
        AppContext.getInstance().onCreate(new AppConfig(app, false, false));
        List<Boolean> seen = new ArrayList<>();
        // Records success && needUpdate once for each finished fetch.
        RemoteConfig.setListener(success -> seen.add(success && RemoteConfig.needUpdate()));

        // Compared part by part, 1.0.10 is newer than 1.0.9 because 10 > 9. Compared as strings,
        // "1.0.10" would sort first. The second fetch gives an equal version, so the expected list
        // is true, false.
        served.put("/update.json", "{\"latest_version\":\"1.0.10\",\"show\":true}".getBytes());
        RemoteConfig.start();
        waitFor(() -> seen.size() == 1);
        served.put("/update.json", "{\"latest_version\":\"1.0.9\",\"show\":true}".getBytes());
        RemoteConfig.start();
        waitFor(() -> seen.size() == 2);
        assertEquals(List.of(true, false), seen);
    }

    @Test
    public void emptyDownloadCompletesAndOffersInstall() throws Exception {
        HostDownloads.setUp(app, true);
        served.put("/apk/solitaire.apk", new byte[0]);
        UpDateDialog dialog = startUpdate(false);
        dialog.findViewById(R.id.tv_control).performClick();
        waitFor(() -> text(dialog, R.id.tv_control).equals(app.getString(R.string.install)));
    }

    @Test
    public void downloadRemovedByUserOffersRetry() throws Exception {
        HostDownloads.setUp(app, true);
        served.put("/apk/solitaire.apk", apk);
        UpDateDialog dialog = startUpdate(false);
        dialog.findViewById(R.id.tv_control).performClick();
        // Reads the download id that DGApkManager stored under the app name, then removes that
        // download from DownloadManager directly, as a user could.
        long id = DGApkManager.getInstance(app).getJsonData().getJSONObject(app.getString(R.string.app_name)).getLong("id");
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
        waitFor(() -> text(dialog, R.id.tv_control).equals(app.getString(R.string.retry)));
    }

    @Test
    public void downloadThatCannotBeQueuedLetsTheNextOneStart() throws Exception {
        HostDownloads.setUp(app, true);
        served.put("/apk/other.apk", apk);
        DGApkManager manager = DGApkManager.getInstance(app);
        // An empty URL cannot be queued and is reported as false. The next download must still
        // start and reach its install intent.
        assertFalse(manager.addDownload(new DGDownloadInfo("", "broken.apk", "com.example.broken"), true));
        assertTrue(manager.addDownload(new DGDownloadInfo(url("/apk/other.apk"), "other.apk", "com.example.other"), true));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void laterUpdateCheckShowsOnTheNewActivityWithItsOwnOffer() throws Exception {
        HostDownloads.setUp(app, true);
        served.put("/apk/solitaire.apk", apk);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The first check points at old.apk, which is never served. It is followed by a second
        // check started after the first Activity is destroyed.
        UpdateManager.getInstance(first.get(), url("/apk/old.apk"), "1.0.1", false, 150).start();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        // Only solitaire.apk is served, so the install intent that follows shows the new offer's
        // URL was used. The dialog must show 200, not 150.
        UpDateDialog dialog = startUpdate(false, 200);
        assertTrue(text(dialog, R.id.tv_coin_content).contains("200"));
        dialog.findViewById(R.id.tv_control).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void cancellingADownloadWithoutNotificationRemovesItsFile() throws Exception {
        HostDownloads.setUp(app, false);
        served.put("/apk/other.apk", apk);
        DGDownloadManagerEx downloads = DGDownloadManagerEx.getInstance(app);
        // setVisible(false) gives a download with no notification, and addDownload returns its int
        // id for cancelDownload.
        int id = downloads.addDownload(new DGDownloadInfo(url("/apk/other.apk"), "hidden.apk").setVisible(false));
        File file = new File(downloads.getDownloadPath("hidden.apk"));
        waitFor(file::exists);
        downloads.cancelDownload(id);
        // The file is checked right after the cancel call, so it must already be gone when
        // cancelDownload returns.
        assertFalse(file.exists());
    }

    @Test
    public void eachDownloadNotificationActsOnItsOwnDownload() throws Exception {
        // Creates two failed-download notifications with ids 11 and 12, for different files.
        new DGDownloadNotification(app, R.mipmap.app_icon, 11, new DGDownloadInfo(url("/apk/a.apk"), "a.apk")).setDownloadFailed();
        new DGDownloadNotification(app, R.mipmap.app_icon, 12, new DGDownloadInfo(url("/apk/b.apk"), "b.apk")).setDownloadFailed();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, nm.getActiveNotifications().length);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // Collects the content intent together with the intent of each action button.
            List<PendingIntent> intents = new ArrayList<>(List.of(n.getNotification().contentIntent));
            for (Notification.Action action : n.getNotification().actions) {
                intents.add(action.actionIntent);
            }
            for (PendingIntent intent : intents) {
                // Every PendingIntent must carry an "id" extra equal to its own notification's id.
                // A missing extra reads as 0, which matches neither id.
                assertEquals(n.getId(), shadowOf(intent).getSavedIntent().getIntExtra("id", 0));
            }
        }
    }
}
