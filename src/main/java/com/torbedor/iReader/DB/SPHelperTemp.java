package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** Flags of passing things (guides shown, tips counted, plugin versions seen), kept in their own preferences file. */
public class SPHelperTemp {
    private static final SPHelperTemp INSTANCE = new SPHelperTemp();

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("SPHelperTemp", Context.MODE_PRIVATE);
    }

    public static SPHelperTemp getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public void seFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
