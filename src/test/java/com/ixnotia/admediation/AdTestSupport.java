/*
 * Test scaffolding for the ad mediation: serveConfig starts one loopback HTTP server per JVM that
 * answers from files under stubs/server/www and routes https requests for the hosts in HOSTS to
 * it, while every other https URL keeps the JVM's usual handler. newProcess clears the mediation's
 * statics by reflection so each test starts as if freshly launched, and standInUnits points
 * GMStandIn at a temporary setup file. gameScreen, waitFor and idleFor drive a Robolectric
 * activity and its main looper. showsAd and tap search view trees depth first, and Game records
 * each listener callback as a string for tests to compare.
 */
package com.ixnotia.admediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.msdk.standin.GMStandIn;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the ad tests share: the network stand-in's files (stubs/server/www/HOST/PATH) served from
 * 127.0.0.1 for the ad config and house-ads hosts (and the download host the game screen reaches),
 * a fresh "process" of the mediation for each test, and a game that records what reaches it.
 */
public class AdTestSupport {

    /**
     * Matched exactly against URL.getHost() in the https handler, so a host that is not listed,
     * including a subdomain of a listed one, keeps the JVM's handler.
     */
    static final String[] HOSTS = {"cdn.example", "assets.example", "config.app-server.example",
            "download.app-server.example", "config.example"};
    /**
     * Zero until serveConfig has run; the https handler reads it to build each rewritten URL.
     */
    private static int sPort;
    /** The path and query of every request served, in order. */
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    /**
     * The JVM opens https URLs of the ad config hosts as http://127.0.0.1:PORT/HOST/PATH; other
     * hosts keep the JVM's own https.
     */
    public static synchronized void serveConfig() throws IOException {
        // The server and the stream handler factory are installed once per JVM, because the JDK
        // lets setURLStreamHandlerFactory succeed only once and throws on a second call.
        if (sPort != 0) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back after start; a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            REQUESTS.add(exchange.getRequestURI().toString());
            File file = new File("stubs/server/www" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer that no body follows, which is used for a 404 and
            // for an empty stub file alike; the JSON Content-Type is sent in every case.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        sPort = server.getAddress().getPort();
        // Built before the factory is installed, so it carries the JVM's built-in https handler;
        // if it were created afterwards it would get the handler below, and the fallback would
        // call back into itself.
        final URL jvmHttps = new URL("https://jvm.invalid/");
        // Returning null for every other protocol leaves http, file and the rest on their default
        // handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                for (String host : HOSTS) {
                    if (host.equals(u.getHost())) {
                        return new URL("http", "127.0.0.1", sPort, "/" + host + u.getFile()).openConnection();
                    }
                }
                // Same protocol as the context: the URL keeps the JVM's own handler.
                return new URL(jvmHttps, u.toExternalForm()).openConnection();
            }
        });
    }

    /** A new process as far as the mediation's singletons go. */
    public static void newProcess() throws Exception {
        // Each named static is reset by reflection, so renaming one of these fields in the main
        // code makes this throw NoSuchFieldException instead of silently skipping it.
        setStatic(DGAdMediationManager.class, "mInstance", null);
        setStatic(DGAdConfig.class, "mInstance", null);
        setStatic(DGAdConfig.class, "sUrl", null);
        setStatic(DGS3Devices.class, "mInstance", null);
        setStatic(DGAdNetwork.class, "sInstance", null);
        setStatic(Supports.class, "sInit", false);
        Supports.isInitPlatform.set(false);
        Supports.setIsShowTT(true);
        // The lifecycle manager instance is kept; only its listener list is emptied, so listeners
        // added by an earlier test are dropped from it.
        Field listeners = DGAdLifecycleManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(DGAdLifecycleManager.getInstance())).clear();
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a static field through reflection with a null target; the value must fit the field's
     * type, for example a boxed false for a boolean field.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The GroMore/Pangle stand-in's own setup (stubs/gromore/setup.json) with these units, for the next loads. */
    static void standInUnits(JSONObject units) throws Exception {
        // The default setup is the starting point, so every key in it other than units stays as it
        // is.
        JSONObject setup = new JSONObject(new String(Files.readAllBytes(new File(GMStandIn.DEFAULT_SETUP).toPath()),
                StandardCharsets.UTF_8));
        setup.put("units", units);
        // Each call writes a new temp file, deleted when the JVM exits, and the property names the
        // newest one; SplashGroMoreTest clears the property in tearDown.
        File file = File.createTempFile("gromore", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), setup.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(GMStandIn.SETUP_PROPERTY, file.getPath());
    }

    /** The stored A/B draw, as the game screen makes it before launching the mediation. */
    static void choosePlatform(boolean groMore) {
        Supports.setConfirmPlatform(true, groMore ? 100 : 0);
        Supports.confirmPlatform();
    }

    /** An activity whose content is the ad parent layout. */
    static Activity gameScreen() {
        // setup() takes the activity through create, start and resume, so it can hold views at
        // once.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        DGAdMediationManager.getInstance().setContentView(layout);
        return activity;
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, roughly five seconds of real time. The sleep
        // gives background threads time to post their answers, and idle() runs whatever they
        // posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that becomes true during the
        // last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idleFor(long millis) {
        // Advances the paused main-looper clock by millis and runs each task that falls due,
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the stand-in's "AD" block is visible in view. */
    public static boolean showsAd(View view) {
        // An invisible view ends the search for its whole subtree, even if a child is marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return "AD".equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the first view under root whose text is text. */
    public static boolean tap(View root, String text) {
        // Unlike showsAd, visibility is not checked. When a matching view's performClick returns
        // false, as it does when the view has no click listener, the search goes on to later
        // siblings.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The game: every listener call as "event:placement" (a placement built outside the manager
     * reports as "event:own"), the last ad info, and the UM events.
     */
    static class Game implements DGAdMediationManager.DGAdMediationManagerListener, DGAdSetting.ExceptionHandler,
            DGAdMediationManager.DGAdListener {
        /**
         * One string per callback in arrival order, such as "impression:" followed by the
         * placement's getPlacement() value.
         */
        final List<String> events = new ArrayList<>();
        /**
         * UM events by name; a repeated name keeps only the latest params, stored as a copy.
         */
        final HashMap<String, HashMap<String, String>> um = new HashMap<>();
        /**
         * Info from the latest placement callback; refresh and refreshFailed set it to null.
         */
        DGAdInfo lastInfo;

        /**
         * Matches whole strings only, so has("click") is false for "click:own".
         */
        boolean has(String event) {
            return events.contains(event);
        }

        private void add(String event, DGAdPlacement placement, DGAdInfo info) {
            events.add(event + ":" + placement.getPlacement());
            lastInfo = info;
        }

        @Override public void onAdMediationDidLaunch() { events.add("launch"); }
        @Override public void onPlacementClick(DGAdPlacement p, DGAdInfo i, Object o) { add("click", p, i); }
        @Override public void onPlacementImpression(DGAdPlacement p, DGAdInfo i, Object o) { add("impression", p, i); }
        @Override public void onBannerDidRefresh(DGAdPlacement p, String id) { add("refresh", p, null); }
        @Override public void onBannerDidFailToRefresh(DGAdPlacement p, String id) { add("refreshFailed", p, null); }
        @Override public void onPlacementFilled(DGAdPlacement p, DGAdInfo i) { add("filled", p, i); }
        @Override public void onPlacementFailedToShow(DGAdPlacement p, DGAdInfo i) { add("failed", p, i); }
        @Override public void onPlacementDismissed(DGAdPlacement p, DGAdInfo i) { add("dismissed", p, i); }
        @Override public void onRewardedVideoPlayCompleted(DGAdPlacement p, DGAdInfo i) { add("reward", p, i); }
        @Override public void onRewardedVideoDidFailToPlay(DGAdPlacement p, DGAdInfo i) { add("playFailed", p, i); }

        @Override public void onPlacementClick(DGAdInfo i, Object o) { events.add("click:own"); }
        @Override public void onPlacementImpression(DGAdInfo i, Object o) { events.add("impression:own"); }
        @Override public void onPlacementFilled(DGAdInfo i) { events.add("filled:own"); }
        @Override public void onPlacementFailedToShow(DGAdInfo i) { events.add("failed:own"); }
        @Override public void onPlacementDismissed(DGAdInfo i) { events.add("dismissed:own"); }
        @Override public void onRewardedVideoPlayCompleted(DGAdInfo i) { events.add("reward:own"); }
        @Override public void onRewardedVideoDidFailToPlay(DGAdInfo i) { events.add("playFailed:own"); }

        /**
         * Exceptions are dropped here, so an error reported through the handler does not by itself
         * fail a test.
         */
        @Override public void onException(Throwable exception) { }
        @Override public void onSendEventToUM(String name, HashMap<String, String> params) { um.put(name, new HashMap<>(params)); }
        @Override public String onDecryptString(String str) { return ""; }
    }
}
