package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ixnotia.android.unity.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.robolectric.RuntimeEnvironment;

/**
 * What the reporting tests share: the start after consent, and the network stand-in's files
 * (stubs/server/www/HOST/PATH) for the reporting SDKs' hosts, which the app reaches over OkHttp and
 * HttpsURLConnection: a local proxy that the JVM's proxy settings name (as in DGStaTest) serves
 * those hosts over TLS with its own key. A GET or POST is recorded and answered with the file; a
 * POST without one gets {"error":0}, as from the start.
 */
class ReportTestSupport {
    /**
     * These names go into the certificate's SAN list and into the proxy's allow list. A host
     * missing here is refused at CONNECT and would also fail the TLS name check.
     */
    static final String[] HOSTS = {"uri6.com", "app.adjust.com"};
    /** Each request as "METHOD https://HOST/PATH?QUERY BODY". */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read and set only inside the synchronized startServers. The key store, proxy and system
     * properties are set up once per JVM and never undone, so later tests reuse them.
     */
    private static boolean sStarted;

    /** Consent as the privacy dialog's agree gives it, on a phone that granted INTERNET at install. */
    static GlobalApplication startAfterConsent() throws Exception {
        startServers();
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        RealNameUtils.onPrivacyAgreed();
        app.initSdk(true);
        return app;
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, so roughly 10 s before the assertion below
        // fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static synchronized void startServers() throws Exception {
        if (sStarted) {
            return;
        }
        File keyStore = new File(Files.createTempDirectory("report").toFile(), "server.p12");
        // keytool from the running JDK makes a key pair valid for 2 days with one SAN entry per
        // host. For example, two hosts give "SAN=dns:A,dns:B".
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=stand-in",
                "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The trust store is the same file that holds the server key, so clients accept the
        // self-signed certificate. This runs before startAfterConsent starts the SDKs.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and randomness take the defaults; the server asks for no client
        // certificate.
        ssl.init(kmf.getKeyManagers(), null, null);

        // The proxy answers CONNECT HOST:443 for the hosts above (every other host is refused) and
        // then serves the tunnel itself over TLS, one request a connection.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread acceptor = new Thread(() -> {
            // The loop ends when accept throws. The proxy is never closed here, and the thread is
            // a daemon so it does not hold the JVM open.
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    Thread serving = new Thread(() -> serve(client, ssl));
                    serving.setDaemon(true);
                    serving.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        sStarted = true;
    }

    private static void serve(Socket client, SSLContext ssl) {
        try (Socket socket = client) {
            // "CONNECT host:443 HTTP/1.1" split on spaces gives "host:443" at index 1. A missing
            // or unlisted host closes the socket with no answer.
            String[] connect = head(socket.getInputStream()).split(" ");
            // Only ":443" is stripped, so a CONNECT to any other port keeps the port in the name
            // and is refused.
            String host = connect.length > 1 ? connect[1].replace(":443", "") : "";
            if (!Arrays.asList(HOSTS).contains(host)) {
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Wraps the tunnel already opened on the plain socket. With autoClose false, the plain
            // socket is closed by the try block.
            SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, host, 443, false);
            // Take the server side of the handshake on an accepted socket.
            tls.setUseClientMode(false);
            InputStream in = tls.getInputStream();
            String head = head(in);
            String[] request = head.split(" ");
            Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            // The body length comes from Content-Length, matched without regard to case. A request
            // without that header is recorded with an empty body.
            String body = new String(in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0), StandardCharsets.UTF_8);
            requests.add(request[0] + " https://" + host + request[1] + " " + body);
            // Query, fragment and repeated slashes are dropped, so "/a//b?x=1" maps to
            // stubs/server/www/HOST/a/b, relative to the working directory.
            File file = new File("stubs/server/www/" + host + request[1].replaceFirst("[?#].*", "").replaceAll("/+", "/"));
            boolean post = "POST".equals(request[0]);
            // A stub file answers any method. Without one, a POST gets {"error":0} with 200 and
            // anything else gets an empty 404.
            byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath())
                    : post ? "{\"error\":0}".getBytes(StandardCharsets.UTF_8) : new byte[0];
            OutputStream out = tls.getOutputStream();
            // Connection: close matches serving one request per connection.
            out.write(("HTTP/1.1 " + (file.isFile() || post ? "200 OK" : "404 Not Found") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
        } catch (IOException e) {
            // a client that went away
        }
    }

    /** The request line and headers, up to the blank line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        // Reads one byte at a time so nothing past the blank line is consumed; the body stays in
        // the stream. The loop also stops at end of stream.
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        return head.toString();
    }

    /** The first request whose "METHOD URL" starts with prefix, or null. */
    static String find(String prefix) {
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }
}
