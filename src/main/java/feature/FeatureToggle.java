package feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.format.DateFormat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import java.util.Map;

/**
 * The reader's once-a-day extras (the leaving dialog with a recommended book and what goes with it): on
 * until the leaving dialog was shown today.
 */
public class FeatureToggle {
    private static final String PREFS = "feature_toggle";
    private static final String KEY_QUIT_DAY = "quit_dialog_day";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }

    public static boolean isEnabled() {
        return !today().equals(prefs().getString(KEY_QUIT_DAY, ""));
    }

    public static void markQuitDialogShown() {
        prefs().edit().putString(KEY_QUIT_DAY, today()).apply();
    }

    /** The leaving dialog was shown with its recommended book. */
    public static void reportQuitDialogShow(String bookId, String bookName, String recommendId, String recommendName) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        map.put("cli_res_type", "expose");
        map.put("cli_res_id", recommendId);
        map.put("cli_res_name", recommendName);
        map.put("block_type", "window");
        BEvent.showEvent(map, true, null);
    }

    /** A tap in the leaving dialog (close: its close mark; action: what was tapped, "confirm" or "pic"). */
    public static void reportQuitDialogClick(boolean close, String bookId, String bookName, String recommendId,
                                             String recommendName, String action) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        map.put("cli_res_type", close ? "close" : action);
        map.put("cli_res_id", recommendId);
        map.put("cli_res_name", recommendName);
        map.put("block_type", "window");
        BEvent.clickEvent(map, true, null);
    }
}
