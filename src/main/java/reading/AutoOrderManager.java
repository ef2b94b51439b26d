package reading;

import java.util.HashMap;

/**
 * The auto-buy switches of books changed during this reading (on the fee screen), which the reader copies into
 * the book when it comes back; cleared when the reader closes.
 */
public class AutoOrderManager {
    private static AutoOrderManager sInstance;
    private final HashMap<Integer, Boolean> mSwitches = new HashMap<>();

    public static synchronized AutoOrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new AutoOrderManager();
        }
        return sInstance;
    }

    public synchronized boolean containsBook(int bookId) {
        return mSwitches.containsKey(bookId);
    }

    public synchronized boolean isAutoOrderEnabled(int bookId) {
        Boolean on = mSwitches.get(bookId);
        return on != null && on;
    }

    public synchronized void clear() {
        mSwitches.clear();
    }
}
