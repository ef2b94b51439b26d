package app.pay;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cache.ChapterFeeCache;

/**
 * What the user does on the paths that lead to paying (menu, catalogue), kept and handed to the analytics
 * service in one go when the reader closes; and what the reader asks about a book's fee state.
 */
public class BehaviorLogger {
    private static BehaviorLogger sInstance;
    private final ArrayList<String[]> mEvents = new ArrayList<>();

    public static synchronized BehaviorLogger getInstance() {
        if (sInstance == null) {
            sInstance = new BehaviorLogger();
        }
        return sInstance;
    }

    /** A book with chapters to pay for (a read order with a price came for it). */
    public static boolean isFeeBook(int bookId) {
        return ChapterFeeCache.getInstance().isFeeBook(bookId);
    }

    /** A book bought whole. Stand-in for the pay server: it sells nothing, so no book is bought here. */
    public static boolean isBookBought(int bookId) {
        return false;
    }

    /** Records a click (id) on a page. */
    public synchronized void log(String id, String page) {
        mEvents.add(new String[]{id, page});
    }

    /** Hands the recorded clicks to the analytics service. */
    public synchronized void flush() {
        for (String[] event : mEvents) {
            Map<String, String> map = new HashMap<>();
            map.put("page", event[1]);
            BEvent.event(event[0], map);
        }
        mEvents.clear();
    }
}
