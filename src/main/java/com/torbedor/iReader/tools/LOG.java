package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {
    public static void e(Throwable e) {
        Log.e("LOG", "", e);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
