package com.bytedance.msdk.standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the GroMore (and Pangle) SDK's own machinery: where its ads come from, what they
 * cost, and the plain ad views and screens the stand-in ads show. Every answer arrives on the main
 * looper, as a real SDK's callbacks do.
 *
 * The stand-in's setup is a JSON file, read at each load: the file named by the system property
 * {@value #SETUP_PROPERTY}, else {@value #DEFAULT_SETUP} under the working directory (none: every
 * unit fills with the stand-in's own ad at {@value #DEFAULT_PRE_ECPM}). Its format:
 * <pre>
 * {
 *   "adns":  { "&lt;network&gt;": { "app_id": "...", "config_class": "...", "banner_class": "..." } },
 *   "units": { "&lt;unit or code id&gt;": { "price": "800", "adn": "&lt;network&gt;", "slot_id": "...",
 *                                   "bidding": false } }
 * }
 * </pre>
 * "price" is the pre-eCPM in fen that a fill of the unit reports. A banner unit with "adn" is
 * served by that custom network's adapter classes (see CustomAdnHost), as GroMore's server-side
 * waterfall would have it.
 */
public final class GMStandIn {

    private static final String TAG = "GMStandIn";

    /** The price (pre-eCPM in fen) of a fill whose unit has none in the setup. */
    public static final String DEFAULT_PRE_ECPM = "1500";
    /** The network name that the stand-in's own ads report. */
    public static final String OWN_NETWORK = "pangle";
    /** How long a stand-in splash ad stays before it dismisses itself. */
    public static final long SPLASH_MILLIS = 5000;

    public static final String SETUP_PROPERTY = "gromore.standin.setup";
    public static final String DEFAULT_SETUP = "stubs/gromore/setup.json";

    /** The error code of a request that names no unit. */
    public static final int ERROR_NO_UNIT = 40001;
    /** The error code of a show without a loaded ad or without an activity to show it over. */
    public static final int ERROR_NOT_READY = 40002;
    /** The error code of a unit whose custom network cannot be set up from the setup. */
    public static final int ERROR_CUSTOM_ADN = 40003;

    private static final int FULL_SCREEN_COLOR = Color.rgb(0x1E, 0x3A, 0x8A);
    private static final int BANNER_COLOR = Color.rgb(0xF5, 0x9E, 0x0B);
    private static final int SPLASH_COLOR = Color.rgb(0x0F, 0x76, 0x6E);
    private static final int NATIVE_COLOR = Color.rgb(0x6D, 0x28, 0xD9);

    private GMStandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        new Handler(Looper.getMainLooper()).removeCallbacks(runnable);
    }

    /** The whole setup; an empty object when there is no setup file or it cannot be read. */
    public static JSONObject setup() {
        File file = new File(System.getProperty(SETUP_PROPERTY, DEFAULT_SETUP));
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "cannot read the stand-in setup " + file, e);
            return new JSONObject();
        }
    }

    /** The setup of one unit (or Pangle code id); an empty object when the setup names none. */
    public static JSONObject unit(String unitId) {
        JSONObject units = setup().optJSONObject("units");
        JSONObject unit = units == null || unitId == null ? null : units.optJSONObject(unitId);
        return unit == null ? new JSONObject() : unit;
    }

    public static String price(JSONObject unit) {
        return unit.optString("price", DEFAULT_PRE_ECPM);
    }

    /** A price given as a number, written the way the SDK's pre-eCPM strings are ("1200"). */
    public static String price(double price) {
        return price == Math.rint(price) ? String.valueOf((long) price) : String.valueOf(price);
    }

    /** The plain ad: "AD" on a solid block, which is clickable. */
    private static TextView block(Context context, int color, int textColor) {
        TextView block = new TextView(context);
        block.setText("AD");
        block.setTextSize(28);
        block.setTextColor(textColor);
        block.setBackgroundColor(color);
        block.setGravity(Gravity.CENTER);
        return block;
    }

    private static Button closeControl(Context context, String text) {
        Button close = new Button(context);
        close.setText(text);
        return close;
    }

    private static FrameLayout.LayoutParams topRight() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
    }

    /** What a shown stand-in ad tells its owner; each call arrives on the main looper. */
    public interface Events {
        void onShow();

        void onClick();

        void onClose();
    }

    /**
     * Puts up a full-screen ad over the activity: "AD" on a solid block, a click when the block is
     * tapped, and a "Close" control that takes it down. The back key does not close it.
     */
    public static void showFullScreen(Activity activity, final Events events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView block = block(activity, FULL_SCREEN_COLOR, Color.WHITE);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick();
            }
        });
        root.addView(block, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = closeControl(activity, "Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                post(new Runnable() {
                    @Override
                    public void run() {
                        events.onClose();
                    }
                });
            }
        });
        root.addView(close, topRight());
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                events.onShow();
            }
        });
    }

    /**
     * A banner or native ad's view: "AD" on a solid block, a click when tapped, and onShow once,
     * the first time the view is shown (attached, and it and its parents visible). With a close
     * text, a control of that text calls onClose.
     */
    public static FrameLayout adView(Context context, boolean isNative, String closeText, final Events events) {
        FrameLayout view = new FrameLayout(context) {
            private boolean mShowTold = false;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                post(this::checkShown);
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                post(this::checkShown);
            }

            private void checkShown() {
                if (!mShowTold && isShown()) {
                    mShowTold = true;
                    events.onShow();
                }
            }
        };
        TextView block = isNative ? block(context, NATIVE_COLOR, Color.WHITE) : block(context, BANNER_COLOR, Color.BLACK);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick();
            }
        });
        view.addView(block, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (closeText != null) {
            Button close = closeControl(context, closeText);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    events.onClose();
                }
            });
            view.addView(close, topRight());
        }
        return view;
    }

    /** A splash ad's view: "AD" on a solid block, a click when tapped, and a "Skip" control. */
    public static FrameLayout splashView(Context context, View.OnClickListener onClick, View.OnClickListener onSkip) {
        FrameLayout view = new FrameLayout(context);
        TextView block = block(context, SPLASH_COLOR, Color.WHITE);
        block.setOnClickListener(onClick);
        view.addView(block, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button skip = closeControl(context, "Skip");
        skip.setOnClickListener(onSkip);
        view.addView(skip, topRight());
        return view;
    }
}
