/*
 * Runs HTTP requests on a fresh background thread per call and reports each outcome once on the
 * main thread. getUrlString, postData and download all funnel into request, which calls fetch for
 * the bytes, then either decodes them as UTF-8 or writes them to a file, and passes an event code
 * and result to deliver. mCancelled is the only state shared between the caller and the worker; it
 * is checked only at delivery, so a cancelled request still runs to completion. Set the listener
 * before starting a request, since the listener is read when the result is delivered.
 */
package com.torbedor.net;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.LOG;

import http.HttpEvent;
import http.HttpEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP client over HttpURLConnection. Each request runs on its own thread; the listener is called on
 * the main thread with event 0 (failed), 5 (body as a String) or 7 (download written, the file path), unless
 * the channel was cancelled meanwhile.
 */
public class HttpChannel implements HttpEvent {
    public static final int EVENT_ERROR = 0;
    public static final int EVENT_DATA = 5;
    public static final int EVENT_DOWNLOADED = 7;

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private HttpEventListener mListener;
    /**
     * Volatile so that a cancel from one thread is seen by the posted delivery. It is never reset,
     * so once cancelled a channel delivers no later results either.
     */
    private volatile boolean mCancelled;

    public void setOnHttpEventListener(HttpEventListener listener) {
        mListener = listener;
    }


    public void getUrlString(String url) {
        request(url, null, null);
    }

    public void postData(String url, byte[] data) {
        request(url, data, null);
    }

    public void download(String url, String path) {
        request(url, null, path);
    }

    /**
     * Does not stop the thread or close the connection; it only suppresses the callback.
     */
    public void cancel() {
        mCancelled = true;
    }

    private void request(final String url, final byte[] body, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int event;
                Object result;
                try {
                    byte[] data = fetch(url, body);
                    // A null path means the body is returned as a string; otherwise it is saved to
                    // disk.
                    if (path == null) {
                        event = EVENT_DATA;
                        result = new String(data, "UTF-8");
                    } else {
                        // The data goes to path plus ".tmp" and is renamed afterwards, so the
                        // final path appears only once it is fully written.
                        File tmp = new File(path + ".tmp");
                        tmp.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(tmp);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        // A failed rename throws, which turns into EVENT_ERROR with a null result.
                        if (!tmp.renameTo(new File(path))) {
                            throw new IOException("cannot write " + path);
                        }
                        event = EVENT_DOWNLOADED;
                        result = path;
                    }
                } catch (Exception e) {
                    // Any exception, including a runtime one, is reported as EVENT_ERROR.
                    LOG.e(e);
                    event = EVENT_ERROR;
                    result = null;
                }
                // Delivery happens on both the success and the failure path, so each request
                // produces at most one callback.
                deliver(event, result);
            }
        }, "HttpChannel").start();
    }

    /** GET, or POST of a form body when body is given; a status of 400 or more is a failure. A path is of the app's server. */
    public static byte[] fetch(String url, byte[] body) throws IOException {
        // A leading slash marks a path on the app's server: "/book/1" becomes the server base
        // followed by "/book/1".
        if (url.startsWith("/")) {
            url = com.torbedor.iReader.app.URL.getServerBase() + url;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A body switches the request to a POST by enabling output; without one the request
            // stays a GET.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // The status is checked before the stream is read, so an error page body is never
            // returned as data.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Disconnects whether the read succeeded or threw.
            conn.disconnect();
        }
    }

    private void deliver(final int event, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at run time, so a cancel made after the worker
                // finished but before this runs still suppresses the callback.
                if (!mCancelled && mListener != null) {
                    mListener.onHttpEvent(HttpChannel.this, event, result);
                }
            }
        });
    }
}
