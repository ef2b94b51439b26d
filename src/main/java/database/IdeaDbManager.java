/*
 * Keeps the reader's page ideas as rows of the table idea in the shared DBAdapter database,
 * turning each PercentIdeaBean into a row and back. Every read and write goes through db(), which
 * creates the table the first time it is reached in this process, so callers need no setup call.
 * Update, delete and single lookup find a row by the bean's unique key, and lists come back
 * ordered by chapter and then by percent.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/**
 * The reader's ideas written on a page (PercentIdeaBean) in the app's SQLite store (table idea, in DBAdapter's
 * database, beside the highlights that carry the ideas on passages).
 */
public class IdeaDbManager {
    /**
     * The order here fixes the cursor indexes 0 to 11 read in query, so a column moved here must
     * be moved there too.
     */
    private static final String IDEA_COLUMNS = "id, book_id, uniquekey, chapter_id, chapter_name, percent, position_s,"
            + " position_e, summary, remark, note_type, style";

    private static IdeaDbManager sInstance;
    /**
     * Set once the CREATE has run, so later calls in the same process skip it.
     */
    private boolean mTablesReady;

    private IdeaDbManager() {
    }

    public static synchronized IdeaDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new IdeaDbManager();
        }
        return sInstance;
    }

    /**
     * Synchronized so the check and set of mTablesReady happen together when two threads reach it.
     */
    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = DBAdapter.getInstance().getWritableDatabase();
        if (!mTablesReady) {
            db.execSQL("CREATE TABLE IF NOT EXISTS idea (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
                    + " uniquekey TEXT UNIQUE, chapter_id INTEGER, chapter_name TEXT, percent REAL, position_s TEXT,"
                    + " position_e TEXT, summary TEXT, remark TEXT, note_type INTEGER, style INTEGER)");
            mTablesReady = true;
        }
        return db;
    }

    /** Stores a new page idea; sets its id. */
    public long insert(PercentIdeaBean bean) {
        // SQLiteDatabase.insert returns -1 on failure, for example a second row with the same
        // uniquekey against its UNIQUE constraint, and bean.id then holds -1.
        bean.id = db().insert("idea", null, values(bean));
        return bean.id;
    }

    public void update(PercentIdeaBean bean) {
        // Matches on uniquekey, not id; if no row has that key, nothing is written and no row is
        // added.
        db().update("idea", values(bean), "uniquekey = ?", new String[]{bean.unique});
    }

    public void delete(PercentIdeaBean bean) {
        db().delete("idea", "uniquekey = ?", new String[]{bean.unique});
    }

    /** The page idea of the key, null when there is none. */
    public PercentIdeaBean queryByUnique(String unique) {
        ArrayList<PercentIdeaBean> list = query("uniquekey = ?", new String[]{String.valueOf(unique)});
        // uniquekey is UNIQUE, so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The book's page ideas, by chapter and place in the chapter. */
    public ArrayList<PercentIdeaBean> queryPercentIdeas(long bookId) {
        return query("book_id = ?", new String[]{String.valueOf(bookId)});
    }

    private ArrayList<PercentIdeaBean> query(String where, String[] args) {
        ArrayList<PercentIdeaBean> list = new ArrayList<PercentIdeaBean>();
        // The clause is joined into the SQL as text, so the private callers pass fixed clauses and
        // keep the values in args.
        Cursor cursor = db().rawQuery("SELECT " + IDEA_COLUMNS + " FROM idea WHERE " + where
                + " ORDER BY chapter_id, percent", args);
        try {
            while (cursor.moveToNext()) {
                PercentIdeaBean bean = new PercentIdeaBean();
                bean.id = cursor.getLong(0);
                bean.bookId = cursor.getLong(1);
                bean.unique = cursor.getString(2);
                bean.chapterId = cursor.getInt(3);
                bean.chapterName = cursor.getString(4);
                bean.percent = cursor.getFloat(5);
                bean.positionS = cursor.getString(6);
                bean.positionE = cursor.getString(7);
                bean.summary = cursor.getString(8);
                bean.remark = cursor.getString(9);
                bean.noteType = cursor.getInt(10);
                bean.style = cursor.getLong(11);
                list.add(bean);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            cursor.close();
        }
        return list;
    }

    /**
     * id is left out, so AUTOINCREMENT assigns it on insert and update never changes it.
     */
    private static ContentValues values(PercentIdeaBean bean) {
        ContentValues values = new ContentValues();
        values.put("book_id", bean.bookId);
        values.put("uniquekey", bean.unique);
        values.put("chapter_id", bean.chapterId);
        values.put("chapter_name", bean.chapterName);
        values.put("percent", bean.percent);
        values.put("position_s", bean.positionS);
        values.put("position_e", bean.positionE);
        values.put("summary", bean.summary);
        values.put("remark", bean.remark);
        values.put("note_type", bean.noteType);
        values.put("style", bean.style);
        return values;
    }
}
