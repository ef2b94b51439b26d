package fd;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Statistics of the reading menus: a theme or a layout style was chosen for a book. */
public class ReadStatistics {
    public static void onThemeChanged(String bookId, String bookName) {
        event("read_theme_change", bookId, bookName);
    }

    public static void onLayoutStyleChanged(String bookId, String bookName) {
        event("read_style_change", bookId, bookName);
    }

    private static void event(String id, String bookId, String bookName) {
        ArrayMap<String, String> args = new ArrayMap<String, String>();
        args.put("bid", bookId);
        args.put("name", bookName);
        BEvent.event(id, args);
    }
}
