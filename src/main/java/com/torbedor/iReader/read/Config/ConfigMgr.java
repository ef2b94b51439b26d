package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The app's settings, read once from their SharedPreferences file on first use.
 */
public class ConfigMgr {
    static final String PREFS_NAME = "config";
    private static volatile ConfigMgr sInstance;

    private final Config_General mGeneralConfig;
    private final Config_Read mReadConfig;

    private ConfigMgr(SharedPreferences prefs) {
        mGeneralConfig = new Config_General(prefs);
        mReadConfig = new Config_Read(prefs);
    }

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr(IreaderApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    public Config_General getGeneralConfig() {
        return mGeneralConfig;
    }

    public Config_Read getReadConfig() {
        return mReadConfig;
    }
}
