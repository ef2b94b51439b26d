package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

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


    public static int dipToPixel2(Context context, int dip) {
        return dipToPixel(context, dip);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** True for a second click within half a second of the one before, which is then ignored. */
    public static boolean inQuickClick() {
        return inQuickClick(500);
    }

    /** The text view takes at most maxLength characters. */
    public static void limitInputLength(TextView textView, int maxLength) {
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void clickEvent(EventMapData data) {
        BEvent.clickEvent(data.toMap(), true, null);
    }

    public static int dipToPixel(Resources resources, int dip) {
        return (int) (dip * resources.getDisplayMetrics().density + 0.5f);
    }

    /** The view's description for accessibility services. */
    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    /** A rectangle of the colour with the corner radius and, for strokeWidth above 0, a stroke of strokeColor. */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** True for a click within interval ms of the one before, which is then ignored. */
    public static boolean inQuickClick(long interval) {
        long now = SystemClock.uptimeMillis();
        boolean quick = now >= sLastClickTime && now - sLastClickTime < interval;
        sLastClickTime = now;
        return quick;
    }
}
