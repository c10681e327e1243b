/*
 * startSelf puts the URL into the launch intent under EXTRA_URL, and onCreate reads it back and
 * loads it into a WebView that fills the whole window, so the page has no title bar and no status
 * bar.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen page for the agreement and policy links of the consent dialog; back leaves it.
 */
public class WebActivity extends Activity {
    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void startSelf(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWebView = new WebView(this);
        // With a WebViewClient set, links the page opens load in this same WebView rather than
        // going to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history first, and the activity closes only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
