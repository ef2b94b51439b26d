package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;

import ue.WindowStateManager;

/**
 * The fee screen: the order page of extra "feeUrl" (a path of the server, or a full address). The page hands its
 * answer (JSON) to iReaderFee.onResult, which goes to the reader's saved web callback and closes the screen; the
 * pay stand-in's page sells nothing and never answers, so the screen ends with RESULT_CANCELED.
 */
public class ActivityFee extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FeeResult(), "iReaderFee");
        setContentView(webView);
        webView.loadUrl(toAddress(getPageUrl()));
    }

    /** The address of the page to show. */
    protected String getPageUrl() {
        return getIntent().getStringExtra("feeUrl");
    }

    /** A server path gets the server's address and the common parameters. */
    static String toAddress(String url) {
        return url != null && url.startsWith("/") ? URL.appendURLParam(url) : url;
    }

    /** What the page calls with its answer. */
    private class FeeResult {
        @JavascriptInterface
        public void onResult(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowStateManager.getInstance().notifyUrlResult(json);
                    finish();
                }
            });
        }
    }
}
