package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The app's small settings (sort order and the like), kept in their SharedPreferences file. */
public class SPHelper {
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
}
