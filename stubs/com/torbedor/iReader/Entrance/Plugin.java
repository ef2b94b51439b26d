package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/**
 * Stand-in for the plugin host's entrances (the plugins' own screens, downloaded at run time, can't be had
 * here): opening a plugin says that it is not available.
 */
public class Plugin {

    /** The dictionary plugin's screen (install / manage the dictionary). */
    public static void startPluginDICT(Activity activity) {
        APP.showToast(R.string.plugin_not_available);
    }

    /** The font plugin's screen; args and requestCode are what it would be started with. */
    public static void startFont(Activity activity, Bundle args, int requestCode) {
        APP.showToast(R.string.plugin_not_available);
    }
}
