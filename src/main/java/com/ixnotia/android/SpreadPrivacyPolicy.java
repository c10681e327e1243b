/*
 * Shows the app's privacy policy as a full-width dialog that loads a web page whose URL comes from
 * manifest metadata. Showing it runs onCreate, which sizes and places the window from the real
 * screen height, the banner height and the status bar height, then loads the page. Every way of
 * closing it (close button, back key, dismiss, hidePP) first asks the shared UISupport to hide the
 * system UI.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.platforms.supports.R;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

import java.lang.reflect.Field;

public class SpreadPrivacyPolicy extends Dialog {

    /**
     * Manifest metadata keys: the boolean under the IS_TAP key chooses which of the two URL keys
     * onCreate reads.
     */
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
    protected static final String PrivacyPolicy_URL_TAP_META_DATA_KEY = "PrivacyPolicy_URL_TAP";
    protected static final String PrivacyPolicy_IS_TAP_DATA_KEY = "PrivacyPolicy_IS_TAP";

    private WebView ppWebView;
    private TextView tv_content;

    /**
     * Stays -1 below API 28, so it can never equal SHORT_EDGES there and the window always sits
     * padding pixels from the top.
     */
    private int layoutInDisplayCutoutMode = -1;

    /**
     * Pixels, used as the top offset and subtracted twice from the window height.
     */
    private int padding = 10;

    protected Context context = null;

    public SpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);

        this.context = context;
    }

    /**
     * getRealMetrics gives the full display height, including areas taken by system bars.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getRealMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Reads the status bar dimension through reflection; on any exception it logs and returns a
     * fixed 75 pixels instead.
     */
    private int getStatusBarHeight() {
        try {
            // the status bar height resource id is only reachable through the internal R class
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimenInstance).toString());
            return DGAdUtils.getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Log.d("SpreadPrivacyPolicy", "get status bar height fail");
            e.printStackTrace();
            return 75;
        }
    }

    @Override public void onCreate( Bundle bundle ) {
        super.onCreate(bundle);

        setContentView(R.layout.spread_privacy_policy);
        setCancelable( true );

        ppWebView = findViewById(R.id.webview);

        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setDimAmount( 0.8f );

        final WindowManager.LayoutParams params = getWindow().getAttributes();

        // Screen width in dips converted back to pixels, then 90% of it, e.g. 1080 px gives a 972
        // px wide window.
        int screenWidth = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity()), DGAdUtils.getActivity());
        params.width = (int)( screenWidth * 0.9 );

        int screenHeight = getRealScreenHeight(DGAdUtils.getContext());

        // E.g. real height 2000, banner 150, status bar 60: 2000 - 150 - 20 - 60 = 1770 px tall.
        params.height = (int)(screenHeight
                - DGAdBannerView.getBannerHeightInPixels()
                - padding * 2
                - getStatusBarHeight());
        params.gravity = Gravity.TOP;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
        // With short-edges cutout mode the window can extend under the status bar, so it is pushed
        // below it plus padding.
        if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            params.y = getStatusBarHeight() + padding;
        } else {
            params.y = padding;
        }

        // The params are edited on a local reference, so they only take effect once written back
        // here.
        getWindow().setAttributes(params);

        ( (Button)findViewById( R.id.pp_close_button )).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        } );

        ( (TextView)findViewById( R.id.pp_title_textview )).setText( R.string.privacy_policy );

        String urlString = null;
        // The flag defaults to false, so the plain URL key is used unless the flag is set.
        if(DGAdUtils.getMetaDataBoolean(context, PrivacyPolicy_IS_TAP_DATA_KEY, false)) {
            urlString = FAppUtil.getMetaData(context, PrivacyPolicy_URL_TAP_META_DATA_KEY);
        }
        else {
            urlString = FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        }

        ppWebView.loadUrl(urlString);
        // Returning true after loading the URL in the same view keeps followed links inside this
        // dialog.
        ppWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press closes the dialog, so the system UI is hidden first, as in dismiss and
        // hidePP.
        UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        UISupport.getInstance().hideSystemUI();
        super.dismiss();
    }

    public void showPP() {
        show();
    }

    public void hidePP() {
        UISupport.getInstance().hideSystemUI();
        hide();
    }

    /**
     * Builds a new dialog on each call, so onCreate reloads the page every time.
     */
    public static void showPrivacyPolicy(Context context) {
        SpreadPrivacyPolicy dialog = new SpreadPrivacyPolicy(context);
        dialog.showPP();
    }
}
