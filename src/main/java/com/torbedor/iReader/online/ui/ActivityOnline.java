/*
 * Loads one server page into a web view with JavaScript on and keeps the toolbar title equal to
 * the page's title. Back walks the page history before leaving the screen, and the web view is
 * destroyed with the activity.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.nio.charset.StandardCharsets;

/**
 * A web page of the app's server (extra "url", posted with extra "postData" when given), under a title bar with the
 * page's title; links open inside.
 */
public class ActivityOnline extends ActivityBase {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_page);
        mWebView = (WebView) findViewById(R.id.online_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title can arrive before the toolbar exists, so it is checked here.
                if (mToolbar != null) {
                    mToolbar.setTitle(title);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("postData");
        // POST needs both extras, with the body sent as UTF-8 bytes; with only a url it is a plain
        // GET, and with no url nothing loads.
        if (url != null && postData != null) {
            mWebView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void assembleToolbar() {
        // Blank until the page reports its title.
        mToolbar.setTitle("");
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed before super.onDestroy, while the activity is still in place.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
