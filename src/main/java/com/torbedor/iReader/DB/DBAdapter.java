package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/** The shelf: one row per book file with its type and where it is downloaded from. */
public class DBAdapter extends SQLiteOpenHelper {
    private static DBAdapter sInstance;

    private DBAdapter() {
        super(APP.getAppContext(), "ireader.db", null, 1);
    }

    public static synchronized DBAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new DBAdapter();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book (path TEXT PRIMARY KEY, type INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertBook(String path, int type, String url) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        values.put("url", url);
        getWritableDatabase().insertWithOnConflict("book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBook(String path) {
        getWritableDatabase().delete("book", "path = ?", new String[]{path});
    }

    /** The download address of a shelf book, null when the book is not on the shelf. */
    public String queryBookUrl(String path) {
        Cursor cursor = getReadableDatabase().query("book", new String[]{"url"}, "path = ?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
