/*
 * Checks three shared helpers under Robolectric: DGAdTimer driven by the paused main looper's
 * virtual clock, DGAdJsonObjectRequest's ETag handling against a local HttpServer, and how
 * DGAdUtils tracks the current activity. The network test sends real requests through
 * DGAdNetwork's queue and polls until one of the request's two listeners fires. Its results come
 * back through the main looper, so the polling loop has to keep idling it.
 */
package com.ixnotia.admediation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules the ad mediation's shared helpers give the rest of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {

    @Test
    public void timerRunsOnceOrRepeatsUntilInvalidated() {
        final List<String> runs = new ArrayList<>();
        // The third argument picks one-shot (false) or repeating (true) firing.
        DGAdTimer once = new DGAdTimer(t -> runs.add("once"), 1000, false);
        DGAdTimer repeat = new DGAdTimer(t -> {
            runs.add("repeat");
            // Counts after adding, so the timer invalidates itself from inside its third run.
            if (runs.stream().filter("repeat"::equals).count() == 3) {
                t.invalidate();
            }
        }, 400, true);
        once.scheduleNow();
        repeat.scheduleNow();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // By 999 ms the repeating timer has fired at 400 and 800, while the one-shot is not due
        // until 1000.
        assertEquals(List.of("repeat", "repeat"), runs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000));
        // The one-shot fires at 1000 and the repeater at 1200; that third run invalidates it, so
        // no further runs follow however long the looper idles.
        assertEquals(List.of("repeat", "repeat", "once", "repeat"), runs);

        // An invalidated timer never fires, even when scheduled again.
        runs.clear();
        DGAdTimer cancelled = new DGAdTimer(t -> runs.add("cancelled"), 100, false);
        cancelled.scheduleNow();
        cancelled.invalidate();
        cancelled.scheduleNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(runs.isEmpty());
    }

    @Test
    public void etagRequestTellsNotModifiedFromFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DGAdUtils.setContext(app);
        final List<String> ifNoneMatch = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            // String.valueOf records a missing header as "null", so the first fetch can be told
            // apart from one that sent an ETag.
            ifNoneMatch.add(String.valueOf(etag));
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            if ("\"v1\"".equals(etag)) {
                // A length of -1 sends the 304 with no body.
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // First fetch: the body and the server's ETag.
            Result first = fetch(base + "/config", null);
            assertEquals(1, first.response.getInt("a"));
            assertEquals("\"v1\"", first.request.getResponseEtag());

            // Same ETag again: a 304, which reaches the error listener as a match.
            Result second = fetch(base + "/config", "\"v1\"");
            assertNull(second.response);
            assertTrue(second.request.isEtagMatch());
            // The first fetch sent no If-None-Match, and the second sent the ETag it was given.
            assertEquals(List.of("null", "\"v1\""), ifNoneMatch);

            // A server error is no match, though an ETag was sent.
            Result broken = fetch(base + "/broken", "\"v1\"");
            // A 500 also reaches the error listener, but isEtagMatch stays false.
            assertTrue(broken.error != null && !broken.request.isEtagMatch());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Holds whichever listener fired; done is set by both, so polling ends on success or failure.
     */
    private static final class Result {
        DGAdJsonObjectRequest request;
        JSONObject response;
        VolleyError error;
        boolean done;
    }

    private static Result fetch(String url, String etag) throws InterruptedException {
        final Result result = new Result();
        result.request = new DGAdJsonObjectRequest(Request.Method.GET, url, null,
                response -> { result.response = response; result.done = true; },
                error -> { result.error = error; result.done = true; });
        // Turning off Volley's cache makes every fetch reach the server, so the 304 comes from the
        // handler.
        result.request.setShouldCache(false);
        result.request.setRequestEtag(etag);
        DGAdNetwork.getInstance(null).addToRequestQueue(result.request);
        // Polls for up to ten seconds, idling the main looper so Volley's delivery can run while
        // its network thread waits on the server.
        long end = System.currentTimeMillis() + 10_000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The URL in the message shows which fetch got no answer.
        assertTrue("no answer from " + url, result.done);
        return result;
    }

    @Test
    public void getActivityFollowsTheActivitiesWhenGivenTheApplication() {
        // Given the application rather than an activity, getActivity follows the activities as
        // they are created and destroyed.
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());

        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).setup();
        assertSame(splash.get(), DGAdUtils.getActivity());

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertSame(game.get(), DGAdUtils.getActivity());
        // Destroying the earlier activity leaves the later one current.
        splash.pause().stop().destroy();
        assertSame(game.get(), DGAdUtils.getActivity());

        // An activity handed over is kept as the current one.
        Activity other = Robolectric.buildActivity(Activity.class).get();
        // The handed-over activity was never set up, yet both getActivity and getContext return
        // it.
        DGAdUtils.setContext(other);
        assertSame(other, DGAdUtils.getActivity());
        assertSame(other, DGAdUtils.getContext());
    }
}
