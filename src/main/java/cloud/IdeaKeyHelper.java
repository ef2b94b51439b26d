package cloud;

import com.torbedor.iReader.read.Book.BookItem;

/** Keys that name a book's ideas, highlights and bookmarks, in the store and when they are synced. */
public class IdeaKeyHelper {
    /** The book's server id as text; empty for a local book, whose marks are not synced. */
    public static String getBookKey(BookItem book) {
        return book == null || book.mBookID <= 0 ? "" : String.valueOf(book.mBookID);
    }

    /** The unique key of an idea on a passage: the same range of the same book always gives the same key. */
    public static String getUniqueKey(String bookKey, String positionS, String positionE) {
        return (bookKey == null || bookKey.length() == 0 ? "0" : bookKey) + "_" + positionS + positionE;
    }

    public static String getBookmarkKey(String bookKey, String position) {
        return bookKey + "_" + position;
    }
}
