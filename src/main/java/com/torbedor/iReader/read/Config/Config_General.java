package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

public class Config_General {
    private final SharedPreferences mPrefs;
    public boolean mEnableNight;

    Config_General(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableNight = prefs.getBoolean("enableNight", false);
    }

    public void changeNight(boolean night) {
        mEnableNight = night;
        mPrefs.edit().putBoolean("enableNight", night).apply();
    }
}
