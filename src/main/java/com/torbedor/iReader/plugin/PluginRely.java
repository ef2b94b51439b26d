package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;

public class PluginRely {

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static int getStatusBarHeight() {
        int id = APP.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? APP.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The app's version code, which plugins compare against. */
    public static String getP3() {
        try {
            return String.valueOf(APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
