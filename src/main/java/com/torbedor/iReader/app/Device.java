package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.plugin.PluginRely;

public class Device {
    /** The app's distribution channel, the p2 parameter of the server's requests. */
    public static final String P2 = "1";
    /** The app's version code, as text. */
    public static final String APP_UPDATE_VERSION = PluginRely.getP3();

    /** -1 when no network is connected, else the type of the active network. */
    public static int getNetType() {
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }


    public static String getP2() {
        return P2;
    }
}
