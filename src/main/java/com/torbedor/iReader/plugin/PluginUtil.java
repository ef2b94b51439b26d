package com.torbedor.iReader.plugin;

import android.app.Activity;

public class PluginUtil {

    /** The closing screen slides out to the right. */
    public static void activityRightInRightOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
