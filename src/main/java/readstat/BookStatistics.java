package readstat;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** How often each book was read on this device (by device model): counted when the reader closes a book. */
public class BookStatistics {
    private static BookStatistics sInstance;

    public static synchronized BookStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new BookStatistics();
        }
        return sInstance;
    }

    public void onBookClosed(long bookId, String device) {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences("book_statistics", Context.MODE_PRIVATE);
        String key = bookId + "_" + device;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putLong("last_" + bookId, System.currentTimeMillis()).apply();
    }
}
