package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The shelf: one row per book file with its type and where it is downloaded from. A book on the shelf has a
 * url (empty for a local file); a book only read has none. Each row also keeps what the reader knows of the
 * book (name, server id, where reading was left), and the book's bookmarks and highlights are kept beside it.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static final String BOOK_COLUMNS = "rowid, path, type, name, author, book_id, cover, class, resource_type,"
            + " resource_id, book_src, over_status, chapter_count, new_chap_count, auto_order, down_status, down_url,"
            + " shelf_hide, read_position, read_percent, read_time";
    private static final String[] BOOK_ADDED_COLUMNS = {"name TEXT", "author TEXT", "book_id INTEGER DEFAULT 0",
            "cover TEXT", "class TEXT", "resource_type INTEGER DEFAULT 0", "resource_id INTEGER DEFAULT 0",
            "book_src INTEGER DEFAULT 0", "over_status INTEGER DEFAULT 0", "chapter_count INTEGER DEFAULT 0",
            "new_chap_count INTEGER DEFAULT 0", "auto_order INTEGER DEFAULT 0", "down_status INTEGER DEFAULT 0",
            "down_url TEXT", "shelf_hide INTEGER DEFAULT 0", "read_position TEXT", "read_percent REAL DEFAULT 0",
            "read_time INTEGER DEFAULT 0"};

    private static DBAdapter sInstance;

    private DBAdapter() {
        super(APP.getAppContext(), "ireader.db", null, 2);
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
        onUpgrade(db, 1, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            for (String column : BOOK_ADDED_COLUMNS) {
                db.execSQL("ALTER TABLE book ADD COLUMN " + column);
            }
            db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER, position TEXT,"
                    + " summary TEXT, chapter_name TEXT, percent REAL, date INTEGER)");
            db.execSQL("CREATE TABLE highlight (id INTEGER PRIMARY KEY AUTOINCREMENT, book INTEGER, book_id INTEGER,"
                    + " uniq TEXT, position_s TEXT, position_e TEXT, summary TEXT, remark TEXT, color INTEGER, type INTEGER, style INTEGER,"
                    + " note_type INTEGER, chapter_id INTEGER, chapter_name TEXT, paragraph_id INTEGER, paragraph_offset INTEGER)");
        }
    }

    public void insertBook(String path, int type, String url) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("url", url);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("book", values, "path = ?", new String[]{path}) == 0) {
            values.put("path", path);
            db.insert("book", null, values);
        }
    }

    public void deleteBook(String path) {
        BookItem book = queryBook(path);
        if (book != null) {
            deleteBook(book.mID);
        }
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

    /** The stored book of the file, null when the reader never had it. */
    public BookItem queryBook(String path) {
        return queryOneBook("path = ?", new String[]{path});
    }

    /** Another file of the same server book, null when there is none (or the id is 0). */
    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        if (bookId <= 0) {
            return null;
        }
        return queryOneBook("book_id = ? AND path <> ?", new String[]{String.valueOf(bookId), String.valueOf(path)});
    }

    /** The shelf's book of the server id, null when none is on the shelf. */
    public BookItem queryShelfBookByBookID(int bookId) {
        return bookId <= 0 ? null : queryOneBook("book_id = ? AND url IS NOT NULL", new String[]{String.valueOf(bookId)});
    }

    /** Whether a book of the server id is on the shelf. */
    public boolean queryBookIDIsExist(int bookId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM book WHERE book_id = ? AND url IS NOT NULL",
                new String[]{String.valueOf(bookId)});
        try {
            return bookId > 0 && cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Stores a book the reader opens, off the shelf (no url); sets its mID. */
    public long insertBook(BookItem book) {
        ContentValues values = bookValues(book);
        values.put("path", book.mFile);
        values.put("type", book.mType);
        book.mID = getWritableDatabase().insert("book", null, values);
        return book.mID;
    }

    /** Writes the book's fields (not its place on the shelf) back to its row. */
    public void updateBook(BookItem book) {
        ContentValues values = bookValues(book);
        values.put("type", book.mType);
        getWritableDatabase().update("book", values, "rowid = ?", new String[]{String.valueOf(book.mID)});
    }

    /** Where reading of the book was left. */
    public void updateReadPosition(long id, String position, float percent) {
        ContentValues values = new ContentValues();
        values.put("read_position", position);
        values.put("read_percent", percent);
        values.put("read_time", System.currentTimeMillis());
        getWritableDatabase().update("book", values, "rowid = ?", new String[]{String.valueOf(id)});
    }

    /** Removes the book with its bookmarks and highlights. */
    public void deleteBook(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(id)};
        db.delete("bookmark", "book = ?", args);
        db.delete("highlight", "book = ?", args);
        db.delete("book", "rowid = ?", args);
    }

    /** A shelf book of this class sits in a folder of the shelf. */
    public static boolean isFolderTypeBookShelf(String bookClass) {
        return !TextUtils.isEmpty(bookClass);
    }

    /** The shelf of this build is kept on this device only: there is no cloud shelf to tell of added books. */
    public void uploadAddBookshelfTask() {
    }

    public long insertBookMark(BookMark mark) {
        ContentValues values = new ContentValues();
        values.put("book", mark.mBookID);
        values.put("position", mark.mPositon);
        values.put("summary", mark.mSummary);
        values.put("chapter_name", mark.mChapterName);
        values.put("percent", mark.mPercent);
        values.put("date", mark.mDate);
        mark.mID = getWritableDatabase().insert("bookmark", null, values);
        return mark.mID;
    }

    /** The book's bookmarks, in reading order. */
    public ArrayList<BookMark> queryBookMarks(long bookId) {
        ArrayList<BookMark> marks = new ArrayList<BookMark>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, position, summary, chapter_name, percent, date"
                + " FROM bookmark WHERE book = ? ORDER BY percent, id", new String[]{String.valueOf(bookId)});
        try {
            while (cursor.moveToNext()) {
                BookMark mark = new BookMark();
                mark.mID = cursor.getLong(0);
                mark.mBookID = bookId;
                mark.mPositon = cursor.getString(1);
                mark.mSummary = cursor.getString(2);
                mark.mChapterName = cursor.getString(3);
                mark.mPercent = cursor.getFloat(4);
                mark.mDate = cursor.getLong(5);
                marks.add(mark);
            }
        } finally {
            cursor.close();
        }
        return marks;
    }

    public boolean deleteBookMark(long id) {
        return getWritableDatabase().delete("bookmark", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** Stores the highlight of the book (its shelf row); sets and returns its id. */
    public long insertHighLight(long book, BookHighLight highLight) {
        ContentValues values = highLightValues(highLight);
        values.put("book", book);
        highLight.id = getWritableDatabase().insert("highlight", null, values);
        return highLight.id;
    }

    public void updateHighLight(BookHighLight highLight) {
        getWritableDatabase().update("highlight", highLightValues(highLight), "id = ?", new String[]{String.valueOf(highLight.id)});
    }

    public void deleteHighLight(long id) {
        getWritableDatabase().delete("highlight", "id = ?", new String[]{String.valueOf(id)});
    }

    /** The highlight of the id, null when there is none. */
    public BookHighLight queryHighLightByKeyID(long id) {
        ArrayList<BookHighLight> list = queryHighLights("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The highlight of the server book with the unique key (book id, start and end), null when there is none. */
    public BookHighLight queryHighLightByUnique(int bookId, String unique) {
        ArrayList<BookHighLight> list = queryHighLights("book_id = ? AND uniq = ?", String.valueOf(bookId), unique);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The highlights of the book (its shelf row), in reading order. */
    public ArrayList<BookHighLight> queryHighLightsList(long book) {
        ArrayList<BookHighLight> list = queryHighLights("book = ?", String.valueOf(book));
        Collections.sort(list, new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                return core.comparePosition(a.positionS, b.positionS);
            }
        });
        return list;
    }

    private ArrayList<BookHighLight> queryHighLights(String where, String... args) {
        ArrayList<BookHighLight> list = new ArrayList<BookHighLight>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, book_id, uniq, position_s, position_e, summary, remark,"
                + " color, style, note_type, chapter_id, chapter_name, paragraph_id, paragraph_offset, type FROM highlight WHERE "
                + where + " ORDER BY id", args);
        try {
            while (cursor.moveToNext()) {
                BookHighLight highLight = new BookHighLight();
                highLight.id = cursor.getLong(0);
                highLight.bookId = cursor.getInt(1);
                highLight.unique = cursor.getString(2);
                highLight.positionS = cursor.getString(3);
                highLight.positionE = cursor.getString(4);
                highLight.summary = cursor.getString(5);
                highLight.remark = cursor.getString(6);
                highLight.color = cursor.getInt(7);
                highLight.style = cursor.getLong(8);
                highLight.mIdea.noteType = cursor.getInt(9);
                highLight.mIdea.chapterId = cursor.getInt(10);
                highLight.mIdea.chapterName = cursor.getString(11);
                highLight.mIdea.paragraphId = cursor.getInt(12);
                highLight.mIdea.paragraphOffset = cursor.getInt(13);
                highLight.mIdea.notesId = highLight.id;
                highLight.type = cursor.getInt(14);
                highLight.hasRemark = highLight.remark != null && highLight.remark.length() > 0;
                list.add(highLight);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues highLightValues(BookHighLight highLight) {
        ContentValues values = new ContentValues();
        values.put("book_id", highLight.bookId);
        values.put("uniq", highLight.unique);
        values.put("position_s", highLight.positionS);
        values.put("position_e", highLight.positionE);
        values.put("summary", highLight.summary);
        values.put("remark", highLight.remark);
        values.put("color", highLight.color);
        values.put("type", highLight.type);
        values.put("style", highLight.style);
        values.put("note_type", highLight.mIdea.noteType);
        values.put("chapter_id", highLight.mIdea.chapterId);
        values.put("chapter_name", highLight.mIdea.chapterName);
        values.put("paragraph_id", highLight.mIdea.paragraphId);
        values.put("paragraph_offset", highLight.mIdea.paragraphOffset);
        return values;
    }

    private BookItem queryOneBook(String where, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + BOOK_COLUMNS + " FROM book WHERE " + where, args);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookItem book = new BookItem();
            book.mID = cursor.getLong(0);
            book.mFile = cursor.getString(1);
            book.mType = cursor.getInt(2);
            book.mName = cursor.getString(3);
            book.mAuthor = cursor.getString(4);
            book.mBookID = cursor.getInt(5);
            book.mCoverPath = cursor.getString(6);
            book.mClass = cursor.getString(7);
            book.mResourceType = cursor.getInt(8);
            book.mResourceId = cursor.getInt(9);
            book.mBookSrc = cursor.getInt(10);
            book.mBookOverStatus = cursor.getInt(11);
            book.mChapterCount = cursor.getInt(12);
            book.mNewChapCount = cursor.getInt(13);
            book.mAutoOrder = cursor.getInt(14);
            book.mDownStatus = cursor.getInt(15);
            book.mDownUrl = cursor.getString(16);
            book.mShelfHide = cursor.getInt(17) != 0;
            book.mReadPosition = cursor.getString(18);
            book.mReadPercent = cursor.getFloat(19);
            book.mReadTime = cursor.getLong(20);
            if (book.mName == null) {
                book.mName = new BookItem(book.mFile).mName;
            }
            return book;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues bookValues(BookItem book) {
        ContentValues values = new ContentValues();
        values.put("name", book.mName);
        values.put("author", book.mAuthor);
        values.put("book_id", book.mBookID);
        values.put("cover", book.mCoverPath);
        values.put("class", book.mClass);
        values.put("resource_type", book.mResourceType);
        values.put("resource_id", book.mResourceId);
        values.put("book_src", book.mBookSrc);
        values.put("over_status", book.mBookOverStatus);
        values.put("chapter_count", book.mChapterCount);
        values.put("new_chap_count", book.mNewChapCount);
        values.put("auto_order", book.mAutoOrder);
        values.put("down_status", book.mDownStatus);
        values.put("down_url", book.mDownUrl);
        values.put("shelf_hide", book.mShelfHide ? 1 : 0);
        values.put("read_position", book.mReadPosition);
        values.put("read_percent", book.mReadPercent);
        values.put("read_time", book.mReadTime);
        return values;
    }
}
