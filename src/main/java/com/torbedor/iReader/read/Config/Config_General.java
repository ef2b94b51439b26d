package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

/** The settings that are not about one screen: night mode, and the day theme to come back to from night. */
public class Config_General {
    private final SharedPreferences mPrefs;
    public boolean mEnableNight;
    /** The day theme reading used last. */
    public String mReadCurrStyle;

    Config_General(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableNight = prefs.getBoolean("enableNight", false);
        mReadCurrStyle = prefs.getString("readCurrStyle", "theme_bg1");
    }

    public void changeNight(boolean night) {
        mEnableNight = night;
        mPrefs.edit().putBoolean("enableNight", night).apply();
    }

    public void changeReadStyleRec(String theme) {
        mReadCurrStyle = theme;
        mPrefs.edit().putString("readCurrStyle", theme).apply();
    }
}
