package idea;

import android.os.Bundle;

/** Puts the open book (its id and name) into the arguments of a reader dialog. */
public class BookStateSaver {
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_NAME = "bookName";

    public static void save(Bundle outState, String bookId, String bookName) {
        if (outState != null) {
            outState.putString(KEY_BOOK_ID, bookId);
            outState.putString(KEY_BOOK_NAME, bookName);
        }
    }
}
