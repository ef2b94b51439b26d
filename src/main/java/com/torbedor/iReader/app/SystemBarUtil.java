package com.torbedor.iReader.app;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.app.ui.SystemBarTintManager;

/** Shows and hides the system bars (status bar tint, navigation bar) of the reading screens. */
public class SystemBarUtil {
    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Turns the status bar tint on (the bar shows its colour) or off (transparent over the page); no manager, nothing. */
    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    /** Hides the navigation bar until the user swipes it in. */
    public static void closeNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION);
    }

    /** Shows the navigation bar while a menu is open. */
    public static void openNavigationBarForShowMenu(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~HIDE_NAVIGATION);
    }
}
