package cache;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

import java.util.HashMap;
import java.util.HashSet;

/** The chapters of each book that the server priced (read orders with a price), while the app runs. */
public class ChapterFeeCache {
    private static ChapterFeeCache sInstance;
    private final HashMap<Integer, HashSet<Integer>> mFeeChapters = new HashMap<>();

    public static synchronized ChapterFeeCache getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterFeeCache();
        }
        return sInstance;
    }

    /** Records the chapter of a read order when the server gave it a price. */
    public void record(ReadOrder order) {
        if (order.downloadInfo != null && order.chargingInfo != null && order.chargingInfo.price > 0) {
            putFeeChapter(order.downloadInfo.bookId, order.downloadInfo.chapterId);
        }
    }

    public synchronized void putFeeChapter(int bookId, int chapterId) {
        HashSet<Integer> chapters = mFeeChapters.get(bookId);
        if (chapters == null) {
            chapters = new HashSet<>();
            mFeeChapters.put(bookId, chapters);
        }
        chapters.add(chapterId);
    }

    public synchronized boolean isFeeBook(int bookId) {
        return mFeeChapters.containsKey(bookId);
    }

    public synchronized void clear(int bookId) {
        mFeeChapters.remove(bookId);
    }
}
