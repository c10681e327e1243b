/*
 * Tests that an event handed to DGSta reaches a local HTTPS event server, stays in the Room table
 * until the server answers {"error":0}, and is sent again with the same event_id after an error
 * answer or a cut-off answer. startServer must run before startReporting: it creates the key store
 * once for the class, saves and then sets the JVM trust store and https proxy properties, and
 * starts both the HttpsServer and a CONNECT proxy that tunnels to it. The server's handler thread
 * and the test share received, which carries request bodies, and answerError, which picks the
 * answer. tearDown restores the properties and closes both sockets. A separate test checks that
 * Network, when first created with an Activity, lets that Activity be garbage-collected.
 */
package com.melteno.sta.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.room.Room;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.network.Network;
import com.melteno.sta.cn.database.DGEvent;
import com.melteno.sta.cn.database.DGEventDataBase;
import com.melteno.sta.core.Sta;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * J14: an event goes through DGSta into the Room queue and to the event server, a stand-in here:
 * an HTTPS server on 127.0.0.1 with its own key store, reached through a local HTTPS proxy that
 * the JVM's proxy settings (read by OkHttp's default ProxySelector) name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DGStaTest {

    /**
     * The only host the proxy will tunnel. The certificate's CN and SAN both name it, so the
     * client's hostname check passes even though the connection really ends on 127.0.0.1.
     */
    private static final String HOST = "cb.event-record.example";
    /**
     * These JVM-wide properties are overwritten by startServer. tearDown puts each one back, so
     * later tests in the same JVM do not inherit this proxy or trust store.
     */
    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};

    /**
     * Holds the body of each POST to /event/record. The server's handler thread adds to it, and
     * the test takes from it with poll and a timeout, where null means nothing arrived.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Properties saved = new Properties();
    /**
     * Starts true, so the first send is answered {"error":1}. It is volatile because the test
     * thread writes it and the server's handler thread reads it.
     */
    private volatile boolean answerError = true;
    private HttpsServer server;
    private ServerSocket proxy;

    @After
    public void tearDown() throws Exception {
        // A key that had no value before startServer ran is cleared rather than set to an empty
        // string.
        for (String key : PROPERTIES) {
            if (saved.containsKey(key)) {
                System.setProperty(key, saved.getProperty(key));
            } else {
                System.clearProperty(key);
            }
        }
        if (proxy != null) {
            // Closing the socket makes accept throw in the acceptor thread, and the acceptor
            // thread's loop then ends on isClosed.
            proxy.close();
        }
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges that are still open.
            server.stop(0);
        }
    }

    @Test
    public void eventIsStoredSentRetriedAfterErrorAndDeletedOnSuccess() throws Exception {
        // The server is started first so that the proxy and trust store properties are already set
        // before DGSta makes any request.
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        startReporting(app);

        DGSta.getInstance().sendEvent("day1_revenue", "{\"value\":0.5,\"currency\":\"CNY\"}");

        String first = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the event reaches the server", first);
        // This is taken after the first body arrived, so the gap it later measures is, if
        // anything, shorter than the real delay between the two sends.
        long failedAt = System.currentTimeMillis();
        JSONObject json = new JSONObject(first);
        assertEquals("placeholder_app_id", json.getString("app_id"));
        assertEquals("placeholder_platform", json.getString("platform"));
        assertEquals(app.getPackageName(), json.getString("package_name"));
        assertEquals(Sta.getDistinctId(), json.getString("device_id"));
        assertEquals("day1_revenue", json.getString("event_name"));
        assertEquals("CNY", json.getJSONObject("event_params").getString("currency"));

        // The server answered an error: the row stays and the same event is sent again 2 s later.
        answerError = false;
        // answerError was flipped before this pause, so the resend gets the success answer. The
        // half second lets the error answer be handled, and the row must still be present after
        // it.
        Thread.sleep(500);
        assertEquals(1, rows().size());
        String second = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the event is sent again", second);
        // The check uses 1500 ms, leaving a margin under the two-second delay between sends.
        assertTrue(System.currentTimeMillis() - failedAt >= 1500);
        // An equal event_id shows that the stored row was sent again, not a new event.
        assertEquals(json.getString("event_id"), new JSONObject(second).getString("event_id"));

        // Success: the row is deleted.
        long deadline = System.currentTimeMillis() + 10000;
        // The row is deleted only after the success answer is handled. The loop checks every 100
        // ms for up to 10 s.
        while (!rows().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(0, rows().size());
    }

    /** As GlobalApplication.initSdk does; then the device announces its (connected) network. */
    private static void startReporting(Application app) {
        AppContext.getInstance().onCreate(new AppConfig(app, false, false));
        Network.getInstance(app).startMonitoring();
        Sta.getInstance().onCreate(app);
        DGSta.getInstance().initialization(app, false);
        // The broadcast runs on the main looper. idle() then delivers it to the receiver that
        // startMonitoring registered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a separate Room handle on the same "event_db" file and closes it after each read.
     * allowMainThreadQueries is needed because the test calls it from the Robolectric main thread.
     */
    private List<DGEvent> rows() {
        DGEventDataBase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(),
                DGEventDataBase.class, "event_db").allowMainThreadQueries().build();
        try {
            return db.dgEventDao().getAll();
        } finally {
            db.close();
        }
    }

    /** One key for the class: DGSta's one OkHttp client trusts the store it first saw. */
    private static File keyStore;

    private void startServer() throws Exception {
        // The key store is created only once per class, because the client keeps trusting the
        // first store it loaded.
        if (keyStore == null) {
            keyStore = new File(Files.createTempDirectory("dgsta").toFile(), "server.p12");
            // keytool from the running JDK writes a self-signed RSA 2048 key and certificate,
            // valid for 2 days, into a PKCS12 file. An exit code of 0 is asserted.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        // Only values that are not null are saved. Any key left out of saved is cleared in
        // tearDown.
        for (String key : PROPERTIES) {
            if (System.getProperty(key) != null) {
                saved.setProperty(key, System.getProperty(key));
            }
        }
        // The trust store is the same PKCS12 file that holds the server's key, so the client
        // trusts the self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Passing null trust managers and a null random source makes the SSLContext use the JDK
        // defaults for both.
        ssl.init(kmf.getKeyManagers(), null, null);

        // Port 0 takes a free port, and a backlog of 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/event/record", exchange -> {
            // The answer is chosen for each request from the current answerError value.
            byte[] answer = (answerError ? "{\"error\":1}" : "{\"error\":0}").getBytes(StandardCharsets.UTF_8);
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The status is 200 for both answers; the outcome is carried only in the JSON body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        startProxy(server.getAddress().getPort());
    }

    /** Answers CONNECT to the event server's host by tunnelling to the local server. */
    private void startProxy(final int serverPort) throws Exception {
        // The proxy listens on loopback only, on a free port, and the proxy properties name that
        // port.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread acceptor = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // The head is read one byte at a time and stops at the blank line. This leaves
                    // the TLS bytes that follow unread in the stream for pump.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        head.append((char) in.read());
                    }
                    // Any other CONNECT target, or any other method, is dropped by closing the
                    // socket.
                    if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                        client.close();
                        continue;
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // The proxy never decrypts anything. Two pump threads copy raw bytes in each
                    // direction, so TLS runs end to end between the client and the HttpsServer.
                    Socket upstream = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                    pump(in, upstream.getOutputStream());
                    pump(upstream.getInputStream(), client.getOutputStream());
                } catch (Exception e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                // Copies bytes until the source ends, then closes the destination so that the end
                // of the stream reaches the other side.
                from.transferTo(to);
                to.close();
            } catch (Exception e) {
                // the other side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void anAnswerCutOffMidwayIsSentAgain() throws Exception {
        startServer();
        // The first answer promises 11 bytes and ends after 2; the next ones are whole.
        final java.util.concurrent.atomic.AtomicInteger answers = new java.util.concurrent.atomic.AtomicInteger();
        // Replaces the default handler. The counter below lets only the first answer be cut short.
        server.removeContext("/event/record");
        server.createContext("/event/record", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"error\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            // The JSON answer is 11 bytes and the header promises 11. On the first answer only 2
            // bytes are written before close, so the client reads a short body.
            out.write(answer, 0, answers.getAndIncrement() == 0 ? 2 : answer.length);
            out.flush();
            out.close();
        });
        startReporting(RuntimeEnvironment.getApplication());

        DGSta.getInstance().sendEvent("day2_revenue");
        String first = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the event reaches the server", first);
        String second = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the event is sent again after the cut-off answer", second);
        // The same event_id shows that the cut-off answer did not count as success.
        assertEquals(new JSONObject(first).getString("event_id"), new JSONObject(second).getString("event_id"));
    }

    @Test
    public void networkFirstAskedByAnActivityDoesNotKeepIt() throws Exception {
        // Clears the Network singleton through reflection, so the getInstance call below receives
        // the Activity as its first context.
        Field instance = Network.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Network network = Network.getInstance(controller.get());
        network.startMonitoring();
        WeakReference<Activity> activity = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        controller = null;
        // Requests GC up to 50 times, 20 ms apart, stopping as soon as the weak reference is
        // cleared.
        for (int i = 0; i < 50 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        network.stopMonitoring();
        // Clears the singleton again, so later tests build Network with their own context.
        instance.set(null, null);
        assertNull(activity.get());
    }
}
