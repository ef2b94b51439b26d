/*
 * Keeps book ids, newest first, as one comma-joined string in private preferences. addBook reads
 * the list, moves the id to the front, trims it to MAX and writes it back. Both methods lock the
 * single instance, so its read-modify-write steps cannot interleave.
 */
package j8;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

/** The server books read lately, the last one first (at most 50), kept in the app's settings. */
public class RecentBookHistory {
    private static final String PREFS = "recent_books";
    private static final String KEY = "ids";
    private static final int MAX = 50;
    private static RecentBookHistory sInstance;

    public static synchronized RecentBookHistory getInstance() {
        if (sInstance == null) {
            sInstance = new RecentBookHistory();
        }
        return sInstance;
    }

    public synchronized void addBook(int bookId) {
        // Zero and negative ids are never stored.
        if (bookId <= 0) {
            return;
        }
        ArrayList<String> ids = getBookIds();
        // An id already present moves rather than repeats: "3,7,9" with 7 added becomes "7,3,9".
        ids.remove(String.valueOf(bookId));
        ids.add(0, String.valueOf(bookId));
        while (ids.size() > MAX) {
            ids.remove(ids.size() - 1);
        }
        prefs().edit().putString(KEY, TextUtils.join(",", ids)).apply();
    }

    public synchronized ArrayList<String> getBookIds() {
        ArrayList<String> ids = new ArrayList<String>();
        String saved = prefs().getString(KEY, "");
        // Without this check an empty string would split into one empty id.
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split(",")) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
