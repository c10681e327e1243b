package com.standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared part of the stand-ins for the TradPlus, GDT, Kuaishou and Baidu ad SDKs: the main-looper
 * handler their callbacks arrive on, and the plain ad views they show ("AD" on a solid block, with
 * a close control on full-screen ads). No ad content is fetched from anywhere.
 */
public final class PlainAd {

    /** Full-screen ads: dark blue block. */
    public static final int COLOR_FULL_SCREEN = 0xFF1A3A6B;
    /** Banners and native/feed ad views: teal block. */
    public static final int COLOR_BANNER = 0xFF00695C;
    /** Splash ads: dark purple block. */
    public static final int COLOR_SPLASH = 0xFF4A148C;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlainAd() {
    }

    /** What a full-screen plain ad reports. */
    public interface FullScreenListener {
        void onShown();

        void onClicked();

        void onClosed();
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /** A solid block with the given text centred on it, in white. */
    public static TextView block(Context context, int color, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * Puts a full-screen "AD" screen over the activity. A tap on the block is a click; the close
     * button (or back) closes it. Returns false when there is no usable activity to show over.
     */
    public static boolean showFullScreen(Activity activity, String text,
                                         final FullScreenListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView block = block(activity, COLOR_FULL_SCREEN, text);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked();
            }
        });
        root.addView(block, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed();
                    }
                });
            }
        });
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onShown();
            }
        });
        return true;
    }

    /**
     * Runs the action on the main looper once the view is attached to a window (at once, posted,
     * if it already is): the stand-ins count an exposure when their view is on screen.
     */
    public static void onAttached(final View view, final Runnable action) {
        if (view == null) {
            return;
        }
        if (view.isAttachedToWindow()) {
            post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
