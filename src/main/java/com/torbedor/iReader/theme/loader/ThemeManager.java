/*
 * Resolves colour, boolean and drawable ids straight from the application context's resources
 * through an eagerly created singleton, so callers need no activity context.
 */
package com.torbedor.iReader.theme.loader;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * Gives the theme's resources; the app has one theme, its own resources.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getColor(int resId) {
        return APP.getAppContext().getResources().getColor(resId);
    }

    public boolean getBoolean(int resId) {
        return APP.getAppContext().getResources().getBoolean(resId);
    }

    public Drawable getDrawable(int resId) {
        return APP.getAppContext().getResources().getDrawable(resId);
    }
}
