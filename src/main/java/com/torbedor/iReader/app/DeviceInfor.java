package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class DeviceInfor {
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
}
