package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

public class Config_General {
    public boolean mEnableNight;

    Config_General(SharedPreferences prefs) {
        mEnableNight = prefs.getBoolean("enableNight", false);
    }
}
