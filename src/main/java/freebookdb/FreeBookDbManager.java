/*
 * Keeps one SQLite table that maps a book id to two integer flags, and reads one book's flags back
 * as a bean, or null when the id has no row. A single helper instance is made lazily from the
 * application context under the class lock, so every caller shares the same database.
 */
package freebookdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;

/** The free-book store: which books are free to read (free mode) and whether the user owns them. */
public class FreeBookDbManager extends SQLiteOpenHelper {
    private static FreeBookDbManager sInstance;

    private FreeBookDbManager(Context context) {
        // Database file name and schema version 1. Because onUpgrade is empty, raising the version
        // would leave the existing table unchanged.
        super(context, "freebook.db", null, 1);
    }

    public static synchronized FreeBookDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new FreeBookDbManager(APP.getAppContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE freebook (bookId INTEGER PRIMARY KEY, isFreeBook INTEGER, isAsset INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The book's row, null when the store has none. */
    public FreeBookDbBean queryBook(int bookId) {
        // The order of the projection sets the cursor indexes read below: 0 is isFreeBook and 1 is
        // isAsset.
        Cursor cursor = getReadableDatabase().query("freebook", new String[]{"isFreeBook", "isAsset"}, "bookId = ?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FreeBookDbBean bean = new FreeBookDbBean();
            bean.bookId = bookId;
            bean.isFreeBook = cursor.getInt(0);
            bean.isAsset = cursor.getInt(1);
            return bean;
        } finally {
            // Closing in finally releases the cursor on the null return as well.
            cursor.close();
        }
    }
}
