/*
 * Loads a list of house-ad items once, then shows them one at a time as a full-screen dialog.
 * pending() collects query parameters, and start() adds them to the meta-data URL, fetches the
 * list on a background thread and applies the result on the main thread. cacheInterstitial picks,
 * in turn, the next item whose app is not installed, downloads its icon, and stores the item and
 * icon as the cached pair. showInterstitial uses up that pair, and closing the dialog readies the
 * next item. Call setContext before start; calls to cacheInterstitial made earlier are remembered
 * and served once loading succeeds.
 */
package com.degoo.diguogameshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * House ads: other apps of ours, read from the house-ads config (manifest meta-data
 * MeltenoGameShow_URL, with the attribution values given to pending() as query parameters), shown
 * as an interstitial. A click hands the item on to Extension's download.
 */
public class MeltenoGameShow {
    private static final String META_URL = "MeltenoGameShow_URL";

    private static Context sContext;
    private static MeltenoGameShowDelegate sDelegate;
    /**
     * Insertion order is kept, so the parameters are appended in the order pending() first saw
     * each key; a repeated key replaces its value.
     */
    private static final Map<String, String> sPending = new LinkedHashMap<>();
    private static final List<FGAppItem> sItems = new ArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread and readable from any thread.
     */
    private static volatile boolean sInited = false;
    private static boolean sStarted = false;
    /**
     * Remembers that a cached item was asked for, so a request made before loading finishes is met
     * afterwards.
     */
    private static boolean sWantInterstitial = false;
    private static boolean sPaused = false;
    /**
     * Where the next search for an item starts in sItems.
     */
    private static int sNext = 0;
    /**
     * Set together with sCachedIcon on the main thread, and both are cleared together by
     * showInterstitial; the icon may be null.
     */
    private static FGAppItem sCachedItem;
    private static Bitmap sCachedIcon;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    /**
     * Keeps an attribution value (such as the network) for the config request.
     */
    public static void pending(String key, String value) {
        synchronized (sPending) {
            // A null value is stored as "", so its key is still sent with an empty value.
            sPending.put(key, value == null ? "" : value);
        }
    }

    public static boolean isInited() {
        return sInited;
    }

    /**
     * Loads the house-ads config once.
     */
    public static void start() {
        // Returning before sStarted is set means a call made before setContext does not block a
        // later start.
        if (sStarted || sContext == null) {
            return;
        }
        sStarted = true;
        String base = DGAdUtils.getMetaData(sContext, META_URL);
        // With no URL nothing is fetched, no error is reported and isInited stays false, yet
        // sStarted stays true.
        if (TextUtils.isEmpty(base)) {
            return;
        }
        // Uri.Builder encodes each value and keeps any query already in the base URL, so a base
        // with a=1 plus network=x becomes a=1&network=x.
        Uri.Builder builder = Uri.parse(base).buildUpon();
        synchronized (sPending) {
            for (Map.Entry<String, String> e : sPending.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        final String url = builder.build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FGAppItem> items = new ArrayList<>();
                String error = null;
                try {
                    // A response without "items" gives an empty list. Any HTTP, decoding or item
                    // error rejects the whole batch.
                    JSONArray array = new JSONObject(new String(get(url), "UTF-8")).optJSONArray("items");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        items.add(FGAppItem.fromJson(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final String failure = error;
                // The results are applied on the main thread, where the item list and flags are
                // read.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            // Clearing sStarted lets a later start() retry. The delegate hears an
                            // empty first argument and "config".
                            sStarted = false;
                            if (sDelegate != null) {
                                sDelegate.didReciveError("", "config", failure);
                            }
                            return;
                        }
                        // The list is replaced as a whole, never merged.
                        sItems.clear();
                        sItems.addAll(items);
                        sInited = true;
                        if (sWantInterstitial) {
                            cacheInterstitial();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the game-function settings (AppConfig), whose listener hears when they are ready.
     */
    public static void cacheAppConfig() {
        AppConfig.cacheAppConfig(sContext);
    }

    /**
     * Readies the next house item that is not installed, with its icon, as the interstitial.
     */
    public static void cacheInterstitial() {
        sWantInterstitial = true;
        // Before loading finishes, the request only waits. Once an item is cached, there is
        // nothing more to do, so at most one pair is cached at a time.
        if (!sInited || sCachedItem != null) {
            return;
        }
        FGAppItem pick = null;
        // The search wraps around from sNext. For example, with 3 items and sNext=1, if item 1 is
        // installed and item 2 is not, item 2 is picked and sNext becomes (2+1)%3=0. An empty list
        // picks nothing.
        for (int i = 0; i < sItems.size() && pick == null; i++) {
            FGAppItem item = sItems.get((sNext + i) % sItems.size());
            // Needs FGHelper's context to have been set.
            if (!FGHelper.getAppIsInstalled(item.pkg)) {
                pick = item;
                sNext = (sItems.indexOf(item) + 1) % sItems.size();
            }
        }
        // When every app is installed, nothing is cached.
        if (pick == null) {
            return;
        }
        final FGAppItem item = pick;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = null;
                try {
                    byte[] data = get(item.icon);
                    // A failed download or an undecodable body leaves the icon null, and the item
                    // is still cached.
                    icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    icon = null;
                }
                final Bitmap loaded = icon;
                // The pair is stored on the main thread, like the fields showInterstitial reads.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sCachedIcon = loaded;
                        sCachedItem = item;
                    }
                });
            }
        }).start();
    }

    public static boolean hasInterstitial() {
        return sCachedItem != null;
    }

    /**
     * Shows the cached house item in a dialog over the current activity.
     */
    public static void showInterstitial(final String placement) {
        final Activity activity = DGAdUtils.getActivity();
        // Nothing is shown, and the cache is kept for the next call, when there is no cached item,
        // the game is paused, there is no activity, or the delegate declines.
        if (sCachedItem == null || sPaused || activity == null
                || (sDelegate != null && !sDelegate.shouldDisplayInterstitial())) {
            return;
        }
        final FGAppItem item = sCachedItem;
        final Bitmap icon = sCachedIcon;
        // Cleared before showing, so each item is shown once; the next one is readied only when
        // close is pressed.
        sCachedItem = null;
        sCachedIcon = null;

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.parseColor("#0D47A1"));
        ImageView iconView = new ImageView(activity);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        // These layout sizes are in pixels.
        root.addView(iconView, new LinearLayout.LayoutParams(300, 300));
        TextView name = new TextView(activity);
        name.setText(item.name);
        name.setTextColor(Color.WHITE);
        // This text size is in sp.
        name.setTextSize(22);
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        Button install = new Button(activity);
        install.setText("下载");
        root.addView(install);
        Button close = new Button(activity);
        close.setText("关闭");
        root.addView(close);
        dialog.setContentView(root);
        // The back key cannot dismiss the dialog; only the close button ends it.
        dialog.setCancelable(false);

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sDelegate != null) {
                    sDelegate.didClickInterstitial(placement, item);
                }
                // The dialog stays open after install. The delegate is told first, then Extension
                // hands the item to its listener.
                Extension.openDownloadUrl(item.pkg, item.name, item.url);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sDelegate != null) {
                    sDelegate.didCloseInterstitial();
                }
                // Asks for the next item only after dismissing the dialog.
                cacheInterstitial();
            }
        });
        dialog.show();
        if (sDelegate != null) {
            sDelegate.didDisplayInterstitial(placement, item);
        }
    }

    public static void onPause() {
        // Pausing only blocks showing; downloads already started keep running.
        sPaused = true;
    }

    public static void onResume() {
        sPaused = false;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read that takes longer than 10 seconds throws, and callers treat that as a
        // failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, redirects included, is thrown as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until the end of the stream, when read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
    }
}
