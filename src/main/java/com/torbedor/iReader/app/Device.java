package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Device {
    /** -1 when no network is connected, else the type of the active network. */
    public static int getNetType() {
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
