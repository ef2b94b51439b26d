package session;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * The reading session of the open book (its row in the app's store): it runs from the opening to the
 * leaving of the reader. Coming back, the reader checks that the book is still there (it may have been
 * removed from the shelf meanwhile).
 */
public class ReadSessionManager {
    private static ReadSessionManager sInstance;
    private long mBookRowId;
    private boolean mActive;

    public static synchronized ReadSessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReadSessionManager();
        }
        return sInstance;
    }

    public synchronized void start(long bookRowId) {
        mBookRowId = bookRowId;
        mActive = true;
    }

    public synchronized boolean isActive() {
        return mActive;
    }

    /** The session's book is still in the store (a book not stored yet, row id 0, counts as there). */
    public synchronized boolean isValid() {
        if (!mActive || mBookRowId <= 0) {
            return true;
        }
        Cursor cursor = DBAdapter.getInstance().getReadableDatabase().rawQuery("SELECT 1 FROM book WHERE rowid = ?",
                new String[]{String.valueOf(mBookRowId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The reader leaves the book. */
    public synchronized void finishSession() {
        mActive = false;
    }

    public synchronized void reset() {
        mActive = false;
        mBookRowId = 0;
    }
}
