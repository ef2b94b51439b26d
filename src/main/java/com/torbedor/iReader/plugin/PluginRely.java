package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;

import http.HttpEvent;
import http.HttpEventListener;
import w9.DownloadManager;

/** What the app lends its plugins (and the reader): context, screen, network, the shelf, events, dialogs. */
public class PluginRely {
    /** A book's detail page should load again when it shows next. */
    public static boolean mRefreshBookDetail;

    /** A dictionary a plugin offers. */
    public interface IDict {
        void translateWord(String word, TranslateWordListener listener);

        /** Who the translations come from, as shown under them. */
        String translateSupportBy();
    }

    /** The answer of getUrlString/postUrlString, on the main thread: event 0 failed, 5 the body (a String) in data. */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... extra);
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static int getStatusBarHeight() {
        int id = APP.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? APP.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return APP.getResources().getDisplayMetrics().heightPixels;
    }

    /** The app's version code, which plugins compare against. */
    public static String getP3() {
        return String.valueOf(getAPIVersion());
    }

    /** The app's version code. */
    public static int getAPIVersion() {
        try {
            return APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isDebug() {
        return (APP.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    /** Stand-in for the sign-in service: the local reader (Account) is always signed in. */
    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoggedIn();
    }

    /** Stand-in for the sign-in service: there is none here, and the local reader is signed in already. */
    public static void login(Activity activity) {
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    public static void getUrlString(boolean cache, String url, IPluginHttpListener listener, Object extra) {
        channel(listener, extra).getUrlString(url);
    }

    /** Same as postUrlString(cache, url, listener, extra, body): answers are not cached here, so the cache key is not used. */
    public static void postUrlString(boolean cache, String url, IPluginHttpListener listener, Object extra, String body, String cacheKey)
            throws UnsupportedEncodingException {
        postUrlString(cache, url, listener, extra, body);
    }

    /** POSTs the form body (a=1&b=2). */
    public static void postUrlString(boolean cache, String url, IPluginHttpListener listener, Object extra, String body)
            throws UnsupportedEncodingException {
        channel(listener, extra).postData(url, body.getBytes("UTF-8"));
    }

    private static HttpChannel channel(final IPluginHttpListener listener, final Object extra) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                if (listener != null) {
                    listener.onHttpEvent(eventType, data, extra);
                }
            }
        });
        return channel;
    }

    /** Puts the server's book on the shelf: its file is downloaded to the shelf's folder. */
    public static void addToBookShelf(int bookId) {
        DownloadManager.getInstance().addDownload(1, PATH.getBookDir() + bookId + ".txt", 0, "",
                URL.appendURLParam(URL.URL_BOOK_DOWNLOAD + bookId), null);
    }

    public static void showToast(String text) {
        APP.showToast(text);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void showDialog(String title, String msg, int buttonsRes, IDefaultFooterListener listener, Object data) {
        APP.showDialog(title, msg, buttonsRes, listener, data);
    }

    public static void hideProgressDialog(Activity activity) {
        APP.hideProgressDialog();
    }

    public static void runOnUiThread(Runnable task) {
        IreaderApplication.getInstance().runOnUiThread(task);
    }

    /** The screen that opens next comes in without animation. */
    public static void overridePendingTransition() {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /** The book club's audio player is not part of this build: there is nothing playing to pause. */
    public static void pauseBookClub() {
    }

    public static void clickEvent(ArrayMap<String, String> args, boolean now, Object extra) {
        BEvent.clickEvent(args, now, extra);
    }

    public static void showEvent(ArrayMap<String, String> args, boolean now, Object extra) {
        BEvent.showEvent(args, now, extra);
    }

    public static void registerReceiverLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadCast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }
}
