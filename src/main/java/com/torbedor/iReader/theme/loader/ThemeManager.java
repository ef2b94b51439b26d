package com.torbedor.iReader.theme.loader;

import com.torbedor.iReader.app.APP;

/** The current theme's colours; the default theme is the app's own resources. */
public class ThemeManager {
    private static ThemeManager sInstance;

    public static synchronized ThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }
        return sInstance;
    }

    public int getColor(int resId) {
        return APP.getAppContext().getResources().getColor(resId);
    }
}
