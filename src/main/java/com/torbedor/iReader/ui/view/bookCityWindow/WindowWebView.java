/*
 * Configures a WebView the same way from either constructor. JavaScript is enabled, a finished
 * page is recorded in a flag that isLoadFinished reads, and load progress is relayed to one
 * optional listener.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web page of a CommonWindow: JavaScript on, links open in place, its load progress reported. */
public class WindowWebView extends WebView {

    /** The page's load progress, 0 to 100. */
    public interface IWbViewProgListener {
        void onProgressChanged(WindowWebView view, int progress);
    }

    private IWbViewProgListener mProgListener;
    private boolean mLoadFinished;

    public WindowWebView(Context context) {
        super(context);
        init();
    }

    public WindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Set when a page finishes; this class never clears it.
                mLoadFinished = true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is passed on only when a listener is set, and it carries this view
                // rather than the plain WebView argument.
                if (mProgListener != null) {
                    mProgListener.onProgressChanged(WindowWebView.this, newProgress);
                }
            }
        });
    }

    public void setmIWbViewProgListener(IWbViewProgListener listener) {
        mProgListener = listener;
    }

    /** Whether a page has finished loading. */
    public boolean isLoadFinished() {
        return mLoadFinished;
    }
}
