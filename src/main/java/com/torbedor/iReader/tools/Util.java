package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;

public class Util {
    private static long sLastClickTime = -1000;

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

    /** Whether this tap comes within 500 ms of the previous one (a double tap to ignore). */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        long gap = now - sLastClickTime;
        sLastClickTime = now;
        return gap >= 0 && gap < 500;
    }

    public static void clickEvent(EventMapData data) {
        BEvent.clickEvent(data.toMap(), true, null);
    }
}
