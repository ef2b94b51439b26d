package aa;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.read.Book.BookItem;

import w9.DownloadManager;

/** The shelf's books as the reader asks about them: a shelf book by server id, and the shelf's downloads by file. */
public class BookShelfManager {
    private static final BookShelfManager INSTANCE = new BookShelfManager();

    public static BookShelfManager getInstance() {
        return INSTANCE;
    }

    /** The shelf's book of the server id, null when it is not on the shelf. */
    public BookItem queryBook(int bookId) {
        return DBAdapter.getInstance().queryShelfBookByBookID(bookId);
    }

    /** The download of the file (key) going on, null when there is none. */
    public DOWNLOAD_INFO findTask(String key) {
        return DownloadManager.getInstance().getDownloadInfo(key);
    }

    public boolean isDownloading(String key) {
        return findTask(key) != null;
    }

    public void cancelDownload(String key) {
        DownloadManager.getInstance().cancel(key);
    }

    /** Books open from their files here: an open does not wait on the shelf, so there is nothing of it to stop. */
    public void cancelOpen() {
    }
}
