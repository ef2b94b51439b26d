/*
 * Thin wrappers over android.util.Log. The one-argument forms use the fixed tag LOG, and
 * String.valueOf turns a null message into the text "null".
 */
package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {
    public static void e(Throwable e) {
        Log.e("LOG", "", e);
    }

    public static void e(String msg) {
        Log.e("LOG", String.valueOf(msg));
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
