package w9;

import java.util.HashSet;

/** The books (by file path) being opened from the shelf right now. */
public class BookOpenTracker {
    private static BookOpenTracker sInstance;
    private final HashSet<String> mOpening = new HashSet<>();

    public static synchronized BookOpenTracker getInstance() {
        if (sInstance == null) {
            sInstance = new BookOpenTracker();
        }
        return sInstance;
    }

    public synchronized boolean contains(String bookPath) {
        return mOpening.contains(bookPath);
    }
}
