package ue;

import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

/** An event of a web view (type 2: the page's title, in data). */
public interface WebTitleCallback {
    void onWebEvent(WindowWebView webView, int type, Object data);
}
