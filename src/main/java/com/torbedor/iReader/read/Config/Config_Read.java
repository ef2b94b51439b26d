package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

/** The reading settings, stored in the settings' preferences file. */
public class Config_Read {
    private final SharedPreferences mPrefs;
    /** Whether reading hides the system bars. */
    public boolean mEnableShowImmersive;
    /** Whether reading shows the status bar. */
    public boolean mEnableShowSysBar;
    /** Whether comic pages turn sideways, one at a time (else they scroll down). */
    public boolean mCartoonPageHorizontal;
    private boolean mCartoonDanmuOpened;

    Config_Read(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableShowImmersive = prefs.getBoolean("enableShowImmersive", false);
        mEnableShowSysBar = prefs.getBoolean("enableShowSysBar", true);
        mCartoonPageHorizontal = prefs.getBoolean("cartoonPageHorizontal", true);
        mCartoonDanmuOpened = prefs.getBoolean("cartoonDanmuOpened", true);
    }

    /** Whether comic pages show their bullet comments. */
    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    public void changeCartoonDanmu(boolean opened) {
        mCartoonDanmuOpened = opened;
        mPrefs.edit().putBoolean("cartoonDanmuOpened", opened).apply();
    }

    public void changeCartoonPageMode(boolean horizontal) {
        mCartoonPageHorizontal = horizontal;
        mPrefs.edit().putBoolean("cartoonPageHorizontal", horizontal).apply();
    }
}
