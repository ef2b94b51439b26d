package download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bulkdownload.BulkDownloadManager;
import cloud.ChapterDownload;
import task.TaskCallback;
import task.TaskResult;

/**
 * Downloads the remaining chapters of online (ebk3) books in the background, one batch per book file, and tells
 * its listener and BulkDownloadManager (the open catalogue) how far it got.
 */
public class BookDownloadManager {
    private static BookDownloadManager sInstance;

    private final HashMap<String, ChapterDownload> mDownloads = new HashMap<>();
    private ChapterDownload.ProgressListener mListener;

    public static synchronized BookDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookDownloadManager();
        }
        return sInstance;
    }

    /** Downloads chapters startIndex (inclusive) to endIndex (exclusive) of the book kept in bookFile. */
    public void downloadChapters(int bookId, int startIndex, final String bookFile, int endIndex) {
        if (isDownloading(bookFile) || BookDownloadQueue.getInstance().isStopped()) {
            return;
        }
        List<Integer> chapters = new ArrayList<>();
        for (int chapter = startIndex; chapter < endIndex; chapter++) {
            chapters.add(chapter);
        }
        ChapterDownload download = new ChapterDownload(bookId, chapters, false);
        download.setProgressListener(new ChapterDownload.ProgressListener() {
            @Override
            public void onEventProgress(ChapterDownload.ProgressInfo info, boolean finished) {
                if (mListener != null) {
                    mListener.onEventProgress(info, finished);
                }
                BulkDownloadManager.getInstance().onProgress(info.bookId, info.currentChap, info.startChap, info.endChap, finished);
            }
        });
        download.setCallback(new TaskCallback() {
            @Override
            public void onResult(TaskResult result, boolean success, Object data) {
                mDownloads.remove(bookFile);
            }
        });
        mDownloads.put(bookFile, download);
        download.start();
    }

    public boolean isDownloading(String bookFile) {
        ChapterDownload download = mDownloads.get(bookFile);
        return download != null && !download.isFinished();
    }

    public void cancel(String bookFile) {
        ChapterDownload download = mDownloads.remove(bookFile);
        if (download != null) {
            download.cancel();
        }
    }

    /** The listener told how the batch downloads go (null to stop telling). */
    public void setProgressListener(ChapterDownload.ProgressListener listener) {
        mListener = listener;
    }
}
