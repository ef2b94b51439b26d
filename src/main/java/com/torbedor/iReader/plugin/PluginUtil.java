package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class PluginUtil {

    /** The closing screen slides out to the right. */
    public static void activityRightInRightOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** The folder of the plugin's files, ending with a separator. */
    public static String getPlugDir(String name) {
        return APP.getAppContext().getFilesDir() + File.separator + "plugins" + File.separator + name + File.separator;
    }

    /**
     * The newest version of the plugin that is known. Stand-in for the plugin server: none is reachable here, so it
     * is the installed one (its plugin.meta's "version="), 0 when the plugin is not installed.
     */
    public static double getPluginNewestVersion(String name) {
        String meta = FILE.read(getPlugDir(name) + "plugin.meta");
        if (meta == null || !meta.trim().startsWith("version=")) {
            return 0;
        }
        try {
            return Double.parseDouble(meta.trim().substring("version=".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
