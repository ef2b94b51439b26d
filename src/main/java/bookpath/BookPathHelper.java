package bookpath;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Where a server book (a serialized one, by its id) is kept on this device, and the keys its download tasks
 * go by: the whole book, a pack of chapters, the book's download.
 */
public class BookPathHelper {
    public static String getBookPath(String bookId) {
        return PATH.getBookDir() + bookId + ".zyepub";
    }

    /** The file the book is written to while it downloads. */
    public static String getBookTempPath(String bookId) {
        return getBookPath(bookId) + ".tmp";
    }

    public static String getChapPackKey(String bookId) {
        return "chappack_" + bookId;
    }

    public static String getBookPackKey(String bookId) {
        return "bookpack_" + bookId;
    }

    public static String getDownloadKey(String bookId) {
        return "download_" + bookId;
    }

    /** The book (or its chapters' folder) is on this device. */
    public static boolean hasLocalBook(int bookId) {
        return bookId > 0 && (new File(getBookPath(String.valueOf(bookId))).exists()
                || new File(PATH.getSerializedEpubBookDir(bookId)).isDirectory());
    }

    /** Drops what an unfinished download of the book left. */
    public static void clearCache(int bookId) {
        File temp = new File(getBookTempPath(String.valueOf(bookId)));
        if (temp.exists()) {
            temp.delete();
        }
    }
}
