package cache;

import android.util.SparseArray;

import java.util.HashMap;

/** What the reader learnt of each book's chapters (their names, by chapter index) while the app runs. */
public class ChapterInfoCache {
    private static ChapterInfoCache sInstance;
    private final HashMap<Integer, SparseArray<String>> mChapterNames = new HashMap<Integer, SparseArray<String>>();

    public static synchronized ChapterInfoCache getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterInfoCache();
        }
        return sInstance;
    }

    public synchronized String getChapterName(int bookId, int chapterIndex) {
        SparseArray<String> names = mChapterNames.get(bookId);
        return names == null ? null : names.get(chapterIndex);
    }

    /** The book was left: what was learnt of it goes. */
    public synchronized void clear(int bookId) {
        mChapterNames.remove(bookId);
    }
}
