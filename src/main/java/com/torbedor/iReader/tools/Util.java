package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import wa.IdeaBean;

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

    public static void clickEvent(EventMapData data, boolean now) {
        BEvent.clickEvent(data.toMap(), now, null);
    }

    public static void showEvent(EventMapData data) {
        showEvent(data, true);
    }

    public static void showEvent(EventMapData data, boolean now) {
        BEvent.showEvent(data.toMap(), now, null);
    }

    /** Physical inches on the screen as pixels. */
    public static int inToPixel(Context context, float inches) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inches, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getStatusBarHeight() {
        return PluginRely.getStatusBarHeight();
    }

    /** The colour as it shows in night mode: dimmed to a third of its brightness, else as it is. */
    public static int getNightColor(int color) {
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            return color;
        }
        return (color & 0xFF000000) | ((color >> 16 & 0xFF) / 3) << 16 | ((color >> 8 & 0xFF) / 3) << 8 | (color & 0xFF) / 3;
    }

    /** Turns the reading eye protection (warm filter) on or off. */
    public static void changeProtectEyesMIUILocal(boolean on) {
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(on);
    }

    /** Today as yyyyMMdd. */
    public static int getCurrDate() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether the date (yyyyMMdd) is today. */
    public static boolean isToday(int date) {
        return date == getCurrDate();
    }

    public static String getDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** A count as shown: as it is below 10000, else in 万 with one decimal (12345 gives 1.2万). */
    public static String getFormatNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(Locale.US, "%.1f万", num / 10000f);
    }

    /** The ideas of loaded that are not in list yet (by id). */
    public static ArrayList<IdeaBean> getDifferent(ArrayList<IdeaBean> list, ArrayList<IdeaBean> loaded) {
        HashSet<String> ids = new HashSet<String>();
        for (IdeaBean idea : list) {
            ids.add(idea.getId());
        }
        ArrayList<IdeaBean> different = new ArrayList<IdeaBean>();
        for (IdeaBean idea : loaded) {
            if (ids.add(idea.getId())) {
                different.add(idea);
            }
        }
        return different;
    }

    /** The key code the engine takes: the key's own. */
    public static int getJNIKeyEventCode(KeyEvent event) {
        return event.getKeyCode();
    }

    /** The key action the engine takes: 0 down, 1 up (as KeyEvent's). */
    public static int getJNIKeyEventAction(KeyEvent event) {
        return event.getAction();
    }

    /** The touch action the engine takes: 0 down, 1 up, 2 move, 3 cancel (as MotionEvent's, without the pointer). */
    public static int getJNIMotionEventAction(MotionEvent event) {
        return event.getActionMasked();
    }

    /** The declared method made callable, null when the class has none of that name and parameters. */
    public static Method getMethod(Class<?> cls, String name, Class<?>[] params) {
        try {
            Method method = cls.getDeclaredMethod(name, params);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    /** The parameters as a query (k1=v1&k2=v2), sorted by name. */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    /** The parameters as a URL-encoded query after the prefix (sorted by name). */
    public static String getUrledParamStr(Map<String, String> params, String prefix) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder(prefix);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (query.length() > prefix.length()) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    /** The url with the parameters (a=1&b=2) added to its query. */
    public static String pinUrlParam(String url, String params) {
        return url + (url.indexOf('?') < 0 ? '?' : '&') + params;
    }

    /** The picture at the path or address shown in the view. */
    public static void setCover(final ImageView view, final String path) {
        if (path == null) {
            return;
        }
        view.setTag(path);
        VolleyLoader.getInstance().get(path, path, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(container.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    /** Makes a web view safe for pages it shows: no file access, none of the system's script bridges. */
    public static void fixWebView(WebView webView) {
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /** Centres a dialog's content with side margins of 20dp. */
    public static void applyAlertDialogCenterMargin(ViewGroup content) {
        int margin = dipToPixel2(20);
        content.setPadding(margin, content.getPaddingTop(), margin, content.getPaddingBottom());
    }

    /** Whether a file can be written in the app's folder, as a line for error reports. */
    public static String testWriteFile() {
        File file = new File(APP.getAppContext().getFilesDir(), "write_test");
        boolean ok = FILE.writeFile(new byte[]{1}, file.getPath()) && file.delete();
        return "writeFile=" + ok;
    }

    /** True (after telling so) when the SD card can't be read. */
    public static boolean toastSdcard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        APP.showToast(com.syhzx.txtFree.R.string.tip_sdcard_error);
        return true;
    }

    /** Runs the task for the signed-in reader; the app always has its local reader signed in. */
    public static void checkLoginOrExecute(Activity activity, Runnable task) {
        task.run();
    }
}
