package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {
    public static void e(Throwable e) {
        Log.e("LOG", "", e);
    }
}
