package bulkdownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;

import download.BookDownloadManager;

/**
 * Downloads a run of a book's chapters (the ordered ones of an online book) at once, through BookDownloadManager,
 * and passes the download's progress on to the listener (the open catalogue).
 */
public class BulkDownloadManager {
    private static final BulkDownloadManager sInstance = new BulkDownloadManager();

    private BulkProgressListener mProgressListener;

    private BulkDownloadManager() {
    }

    public static BulkDownloadManager getInstance() {
        return sInstance;
    }

    public void setProgressListener(BulkProgressListener listener) {
        mProgressListener = listener;
    }

    /** Starts downloading the chapters startChap..endChap of the book. */
    public void download(BookItem book, int startChap, int endChap) {
        BookDownloadManager.getInstance().downloadChapters(book.mBookID, startChap, book.mFile, endChap);
        APP.showToast("开始下载");
        onProgress(book.mBookID, startChap, startChap, endChap, false);
    }

    /** The download reached the chapter currentChap (the last one when completed). */
    public void onProgress(int bookId, int currentChap, int startChap, int endChap, boolean completed) {
        if (mProgressListener != null) {
            mProgressListener.onEventProgress(new BulkProgressInfo(bookId, currentChap, startChap, endChap), completed);
        }
    }
}
