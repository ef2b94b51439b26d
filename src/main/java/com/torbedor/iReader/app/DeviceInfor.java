package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.WindowInsets;

public class DeviceInfor {
    public enum ScreenType {
        PHONE, PAD
    }

    public static final String mBrand = Build.BRAND;
    public static final String mModelNumber = Build.MODEL;
    /** A tablet when the screen's shorter side is 600dp or more. */
    public static final ScreenType mScreenType = APP.getResources().getConfiguration().smallestScreenWidthDp >= 600
            ? ScreenType.PAD : ScreenType.PHONE;

    /** Whether the system bars can be hidden for reading (Android 4.4 on). */
    public static boolean isCanImmersive(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The height the navigation bar takes at the bottom of the screen's window now, 0 without a screen. */
    public static int getNavigationBarHeight(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetBottom();
    }

    public static int DisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    public static int DisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int DisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** -1 when no network is connected, else the type of the active network, asked now. */
    public static int getNetTypeImmediately(Context context) {
        return Device.getNetType();
    }

    /** The device and app parameters every report to the server carries. */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("brand", mBrand);
        params.put("model", mModelNumber);
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        params.put("p2", Device.getP2());
        params.put("p3", Device.APP_UPDATE_VERSION);
        params.put("net", String.valueOf(Device.getNetType()));
        return params;
    }
}
