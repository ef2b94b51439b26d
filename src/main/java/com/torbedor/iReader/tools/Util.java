package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.app.APP;

public class Util {
    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel(APP.getAppContext(), dip);
    }

    /** The name with the characters a file name may not hold replaced by '_'. */
    public static String getLegalFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** Whether the text is an HTML page rather than data. */
    public static boolean isHtmlSource(String text) {
        String head = text.trim().toLowerCase();
        return head.startsWith("<!doctype html") || head.startsWith("<html");
    }
}
