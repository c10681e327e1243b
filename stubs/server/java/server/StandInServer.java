package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (and the SDK servers the app's libraries call): HTTPS on 443,
 * HTTP on 80 and on the other ports the app's URLs name, on a loopback address. A GET (or HEAD)
 * serves www/&lt;host&gt;/&lt;path&gt; (query ignored) with an ETag, answering 304 to a matching
 * If-None-Match and 404 when there is no file; a POST or PUT is recorded and printed, and answered
 * with that file when there is one, else with {"error":0}.
 */
public final class StandInServer {
    public static final int HTTPS_PORT = 443;
    public static final int[] HTTP_PORTS = {80};

    private final Path www;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(Path www) {
        this.www = www;
    }

    /**
     * What was posted so far, each as "METHOD URL BODY". Kept among the system properties so that
     * the app's side of the JVM (Robolectric's class loader) sees the same list.
     */
    @SuppressWarnings("unchecked")
    public static List<String> recorded() {
        return (List<String>) System.getProperties().computeIfAbsent("standin.recorded", k -> new CopyOnWriteArrayList<String>());
    }

    /**
     * Starts the servers on the first loopback address (127.0.0.1, .2, ...) whose ports are free,
     * and writes the hosts file (system property jdk.net.hosts.file) mapping each name of
     * hostsList to it. The key is the one in the trust store the app's JVM is given
     * (javax.net.ssl.trustStore), made by ./start for the names of hostsList.
     */
    public static String start(Path www, Path hostsList) throws Exception {
        StandInServer s = new StandInServer(www);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();  // sets JSSE up now, before Robolectric puts Conscrypt first among the providers

        for (int i = 1; ; i++) {
            String address = "127.0.0." + i;
            InetAddress bind = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
            List<ServerSocket> sockets = new ArrayList<>();
            try {
                sockets.add(ssl.getServerSocketFactory().createServerSocket(HTTPS_PORT, 50, bind));
                for (int port : HTTP_PORTS) {
                    sockets.add(new ServerSocket(port, 50, bind));
                }
            } catch (BindException busy) {  // another run has this address: take the next
                for (ServerSocket socket : sockets) {
                    socket.close();
                }
                if (i < 250) {
                    continue;
                }
                throw busy;
            }
            for (ServerSocket socket : sockets) {
                s.pool.execute(() -> s.accept(socket));
            }
            StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
            for (String line : Files.readAllLines(hostsList)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    hosts.append(address).append(' ').append(line).append('\n');
                }
            }
            Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
                    hosts.toString().getBytes(StandardCharsets.UTF_8));
            return address;
        }
    }

    private void accept(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket, server.getLocalPort()));
            }
        } catch (IOException e) {
            System.out.println("net: stopped " + e);
        }
    }

    /** One request a connection (Connection: close), HTTP/1.1. */
    private void serve(Socket socket, int port) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            // A repeated header keeps only its last value, where HTTP would combine the values.
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            String method = request[0];
            String host = String.valueOf(headers.get("host"));
            String url = (port == HTTPS_PORT ? "https://" : "http://") + host + request[1];
            // Percent-escapes are not decoded, so a path with %20 looks for a file with %20 in its
            // name.
            String path = request[1].replaceFirst("[?#].*", "").replaceAll("/+", "/");
            Path file = www.resolve(host.replaceFirst(":\\d+$", "") + path).normalize();
            byte[] body = file.startsWith(www) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            OutputStream out = socket.getOutputStream();

            if (method.equals("POST") || method.equals("PUT")) {
                String posted = printable(body(in, headers), "gzip".equalsIgnoreCase(headers.get("content-encoding")));
                recorded().add(method + " " + url + " " + posted);
                System.out.println("net: " + method + " " + url + " " + posted);
                if (body == null) {
                    body = "{\"error\":0}".getBytes(StandardCharsets.UTF_8);
                    file = Paths.get("answer.json");
                }
                send(out, "200 OK", body, file, null, true);
                return;
            }
            if (body == null) {
                System.out.println("net: " + method + " " + url + " -> 404");
                send(out, "404 Not Found", new byte[0], file, null, true);
                return;
            }
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
            // Only an exact, single ETag matches. A list or "*" in If-None-Match, which HTTP
            // servers honour, gets a full 200.
            boolean same = etag.equals(headers.get("if-none-match"));
            System.out.println("net: " + method + " " + url + " -> " + (same ? "304" : "200 (" + body.length + " bytes)"));
            send(out, same ? "304 Not Modified" : "200 OK", same ? null : body, file, etag, !method.equals("HEAD"));
        } catch (Exception e) {
            System.out.println("net: error " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        if (headers.containsKey("content-length")) {
            return in.readNBytes(Integer.parseInt(headers.get("content-length")));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).replaceFirst(";.*", "").trim(), 16)) > 0; line(in)) {
                body.write(in.readNBytes(size));
            }
            while (!line(in).isEmpty()) {  // trailer
            }
        }
        return body.toByteArray();
    }

    private static void send(OutputStream out, String status, byte[] body, Path file, String etag, boolean withBody)
            throws IOException {
        String name = file.getFileName().toString();
        String head = "HTTP/1.1 " + status + "\r\nConnection: close\r\nContent-Type: "
                + (name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream")
                + (etag == null ? "" : "\r\nETag: " + etag)
                + (body == null ? "" : "\r\nContent-Length: " + body.length) + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (body != null && withBody) {
            out.write(body);
        }
        out.flush();
    }
    private static String printable(byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String text = new String(body, StandardCharsets.UTF_8);
        return text.chars().allMatch(c -> c >= ' ' || c == '\n' || c == '\r' || c == '\t')
                ? text : "<" + body.length + " bytes>";
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
