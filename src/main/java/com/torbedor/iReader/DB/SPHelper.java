package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The app's small settings (sort order and the like), kept in their SharedPreferences file. */
public class SPHelper {
    /** Whether other readers' ideas show on the pages. */
    public static final String KEY_IDEA_SWITCH = "ideaSwitch";
    private static SPHelper sInstance;

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("SPHelper", Context.MODE_PRIVATE);
    }

    public static synchronized SPHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SPHelper();
        }
        return sInstance;
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** Stores the text; null removes the key. */
    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void setIdeaSwitch(boolean on) {
        setBoolean(KEY_IDEA_SWITCH, on);
    }

    public boolean isIdeaSwitchOn() {
        return getBoolean(KEY_IDEA_SWITCH, true);
    }
}
