package cloud;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.util.List;

import http.HttpEvent;
import http.HttpEventListener;
import task.TaskCallback;
import task.TaskResult;

/**
 * A download of several chapters of an online book, one after another from the server (chapters already on
 * disk are skipped), telling a listener how far it got.
 */
public class ChapterDownload {
    /** How far a chapter download is: chapters startChap (first) to endChap (one past the last), now at currentChap. */
    public static class ProgressInfo {
        public int bookId;
        public int startChap;
        public int endChap;
        public int currentChap;
    }

    public interface ProgressListener {
        /** finished: the last chapter is done (or the download stopped). */
        void onEventProgress(ProgressInfo info, boolean finished);
    }

    private final int mBookId;
    private final List<Integer> mChapters;
    private final boolean mSerializedEpub;
    private final ProgressInfo mInfo = new ProgressInfo();
    private ProgressListener mListener;
    private TaskCallback mCallback;
    private HttpChannel mChannel;
    private int mNext;
    private boolean mCancelled;
    private boolean mFinished;

    /**
     * @param chapters the chapter ids, in order (1-based files of a serialized EPUB, else chapter ids as
     *                 PATH.getChapPathName takes them)
     */
    public ChapterDownload(int bookId, List<Integer> chapters, boolean serializedEpub) {
        mBookId = bookId;
        mChapters = chapters;
        mSerializedEpub = serializedEpub;
        mInfo.bookId = bookId;
        mInfo.startChap = chapters.isEmpty() ? 0 : chapters.get(0);
        mInfo.endChap = chapters.isEmpty() ? 0 : chapters.get(chapters.size() - 1) + 1;
        mInfo.currentChap = mInfo.startChap;
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    /** Told once at the end: success when every chapter is on disk, data is the ProgressInfo. */
    public void setCallback(TaskCallback callback) {
        mCallback = callback;
    }

    public int getBookId() {
        return mBookId;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public String getChapterPath(int chapter) {
        return mSerializedEpub ? PATH.getSerializedEpubChapPathName(mBookId, chapter) : PATH.getChapPathName(mBookId, chapter);
    }

    public void start() {
        next();
    }

    public void cancel() {
        mCancelled = true;
        if (mChannel != null) {
            mChannel.cancel();
        }
        finish(false);
    }

    private void next() {
        while (mNext < mChapters.size() && new File(getChapterPath(mChapters.get(mNext))).exists()) {
            mNext++;
        }
        if (mNext >= mChapters.size()) {
            finish(true);
            return;
        }
        final int chapter = mChapters.get(mNext);
        mInfo.currentChap = chapter;
        if (mListener != null) {
            mListener.onEventProgress(mInfo, false);
        }
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                if (mCancelled) {
                    return;
                }
                if (eventType == HttpChannel.EVENT_DOWNLOADED) {
                    mNext++;
                    next();
                } else {
                    finish(false);
                }
            }
        });
        mChannel.download(URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + mBookId + "&cid=" + chapter), getChapterPath(chapter));
    }

    private void finish(boolean success) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mListener != null) {
            mListener.onEventProgress(mInfo, true);
        }
        TaskCallback.finish(mCallback, new TaskResult(success ? 0 : 1,
                success ? null : "chapter " + mInfo.currentChap + " not downloaded"), success, mInfo);
    }
}
