package com.ixnotia.admediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the splash and adapter tests share: a splash screen with its container, the MSDK config as
 * an earlier launch left it in the app's files, and a listener that does what SplashActivity does.
 */
final class SplashTestSupport {

    /**
     * The path is relative to the working directory of the test run.
     */
    static final String MSDK_CONFIG = "stubs/server/www/cdn.example/ads/cn/MSDK/com.huoyu.solitairecardgame.toutiao.json";

    private SplashTestSupport() {
    }

    /** The MSDK config, cached where DGAdJson keeps the download of the config URL, for a new DGAdConfig. */
    static void cacheMsdkConfig(Context context) throws Exception {
        cacheMsdkConfig(context, Files.readAllBytes(new File(MSDK_CONFIG).toPath()));
    }

    /** The cached MSDK config with empty splash units (their loads fail), read by a new DGAdConfig. */
    static void cacheMsdkConfigWithoutSplashUnits(Context context) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(MSDK_CONFIG).toPath()), "UTF-8"));
        // With empty unit ids, the splash loads fail.
        config.put("splash_0", new JSONObject().put("unit_id", "").put("trad_unit_id", ""));
        cacheMsdkConfig(context, config.toString().getBytes("UTF-8"));
    }

    private static void cacheMsdkConfig(Context context, byte[] config) throws Exception {
        DGAdUtils.setContext(context.getApplicationContext());
        // The name is the md5 of the config URL followed by "1". If it doesn't match where
        // DGAdJson looks, the cache isn't read.
        String name = DGAdUtils.md5(DGAdConfig.getMaxUrl()) + "1";
        Files.write(new File(context.getFilesDir(), name).toPath(), config);
        // The instance is reset so the next getInstance reads the file just written.
        AdTestSupport.setStatic(DGAdConfig.class, "mInstance", null);
    }

    static Activity splashScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    static FrameLayout container(Activity activity) {
        // This expects splashScreen's layout, whose first content child is a FrameLayout. Other
        // layouts throw a ClassCastException.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A splash screen whose container the splash manager is given, as SplashActivity does; its recorder. */
    static SplashRecorder splashManagerOnNewScreen() {
        Activity splash = splashScreen();
        SplashRecorder recorder = new SplashRecorder(container(splash));
        DGAdSplashMgr.getInstance().init(splash);
        DGAdSplashMgr.getInstance().setContainer(recorder.container);
        return recorder;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows up to 300 rounds of 50 ms of looper time, 15 s in all, plus at least 1.5 s
        // of wall time. It returns false rather than throwing, so callers assert with their own
        // message.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares any CharSequence, styled text too, without building a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records the splash events; shows a loaded ad in the container, as SplashActivity does. */
    static class SplashRecorder implements DGAdSplashMgr.DGAdSplashMgrListener {
        final List<String> events = new ArrayList<>();
        final FrameLayout container;

        SplashRecorder(FrameLayout container) {
            this.container = container;
        }

        @Override
        public void onSplashAdLoaded() {
            events.add("loaded");
            // The ad is shown from inside the loaded callback, so "shown" always follows "loaded".
            DGAdSplashMgr.getInstance().showSplashAd(container);
        }

        @Override
        public void onSplashAdFailed() {
            events.add("failed");
        }

        @Override
        public void onSplashAdShown() {
            events.add("shown");
        }

        @Override
        public void onSplashClicked() {
            events.add("clicked");
        }

        @Override
        public void onSplashAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onSplashTimeOut() {
            events.add("timeout");
        }
    }
}
