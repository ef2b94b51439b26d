package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {
    public static void e(Throwable e) {
        Log.e("LOG", "", e);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
