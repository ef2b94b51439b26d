/*
 * WebView that shows a note's HTML inside a bundled template, reports the rendered content size
 * back to native code, and hands link taps to a listener instead of navigating. The constructor
 * strips in-page anchor links, fills the template's ${BODYHTML} placeholder and configures the
 * view, but loads nothing; loadHtml must be called afterwards. Once the page finishes, a
 * JavaScript call lets the page report its size through the HTMLOUT bridge. That report updates
 * contentWidth and contentHeight and notifies the load listener on the UI thread.
 */
package com.torbedor.iReader.read.HighLine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import fa.UrlRewriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class TaggingViewExtended extends WebView {

	public String html = null;

	public OnLoadListener loadListener = null;
	public OnClickLinkListener clickLinkListener = null;
	public Activity activity = null;

	/** 内容实际的宽度 */
	public int contentWidth;
	/** 内容实际的高度 */
	public int contentHeight;
	/** 静态传入的宽度 */
	public int viewWidth;


	@SuppressLint("SetJavaScriptEnabled")
	public TaggingViewExtended(final Context c, final String body, int width, int lineHeight, int font_size) {
		super(c);

		// The context must be an Activity; it is kept so listener callbacks can be posted to the
		// UI thread.
		activity = (Activity) c;

		ArrayList<String> needDelList = new ArrayList<String>();

		// Collects every anchor whose href, after optional spaces, starts with #. Each such
		// element, link text included, is then removed from the body. Anchors that point elsewhere
		// stay in place.
		Pattern pattern = Pattern.compile("<a.*?href=\"(.*?)\".*?>.*?</a>");
		Matcher matcher = pattern.matcher(body);
		while (matcher.find()) {
			String aStr = matcher.group();
			Pattern pn = Pattern.compile("<a.*?href=\" *?#(.*?)\".*?>.*?</a>");
			Matcher m = pn.matcher(aStr);
			if (m.find()) {
				needDelList.add(m.group());
			}
		}

		String newBody = body;

		for (int i = 0; i < needDelList.size(); i++) {
			String del = needDelList.get(i);
			newBody = newBody.replace(del, "");
		}

		this.viewWidth = width;

		html = readTemplate();
		html = html.replace("${BODYHTML}", newBody);
		initWebView(c);
	}

	public void initWebView(Context c) {
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setJavaScriptEnabled(true);
		setSaveEnabled(true);

		Util.fixWebView(this);

		// Exposes the bridge to page scripts as HTMLOUT; its methods are called on a WebView
		// thread, not the UI thread.
		addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		getSettings().setAllowFileAccessFromFileURLs(false);

		setBackgroundColor(0);
		// 关闭应用中的搜索框
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
		getSettings().setSavePassword(false);

		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (clickLinkListener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clickLinkListener.onLinkClick(url);
						}
					});
				}
				// Returning true means the WebView never navigates by itself; without a listener,
				// a tap does nothing.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Asks the page to run its testResizeWindow function once loading ends.
				loadUrl("javascript:testResizeWindow()");
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Consuming long presses keeps the WebView from starting text selection.
				return true;
			}
		});



	}

	public String readTemplate() {
		InputStream inputStream = null;
		try {
			inputStream = APP.getAppContext().getResources().openRawResource(R.raw.tagingview_ex);
			// Reads the whole raw resource in one call, with the buffer sized by available(); any
			// exception is logged and yields null.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			return new String(buffer, "utf-8");
		} catch (Exception e) {
			LOG.e(e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.e(e);
				}
			}
		}
	}

	public void loadHtml() {
		loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", "");
	}

	@Override
	public void loadUrl(String url) {
		// Every URL, including the javascript: resize call, passes through UrlRewriter before it
		// is loaded.
		super.loadUrl(UrlRewriter.getInstance().rewrite(url));
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void adjustContentRealWidth(double contentWidth, final double contentHeight) {
            // Converts CSS pixels to device pixels by screen density; for example, 200 at density
            // 2.0 becomes 400, and the cast truncates.
            TaggingViewExtended.this.contentWidth = (int) (contentWidth * getResources().getDisplayMetrics().density);
            TaggingViewExtended.this.contentHeight = (int) (contentHeight * getResources().getDisplayMetrics().density);
			if (loadListener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadListener.onContentSizeChanged(TaggingViewExtended.this.contentWidth,
								TaggingViewExtended.this.contentHeight);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public String toString() {
			// Returns the same name the bridge is registered under.
			return "HTMLOUT";
		}
	}

	public interface OnLoadListener {
		public void onContentSizeChanged(int contentWidth, int contentHeight);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public interface OnClickLinkListener {
		public void onLinkClick(String url);
	}

	public void setOnClickLinkListener(OnClickLinkListener listener) {
		this.clickLinkListener = listener;
	}



}
