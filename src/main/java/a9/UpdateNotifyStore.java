package a9;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** Whether the reader asked to be told of a book's new chapters, by book (its id or address). */
public class UpdateNotifyStore {
    private static final String PREFS = "update_notify";

    public static void save(String book, boolean on) {
        prefs().edit().putBoolean(String.valueOf(book), on).apply();
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
