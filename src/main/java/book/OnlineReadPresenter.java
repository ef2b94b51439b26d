package book;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import java.lang.ref.WeakReference;

import divide.DividePageLoader;
import ic.BookBrowserController;

/**
 * A book that came from the server (it has a server id): read from its downloaded file, with what the reader
 * gives its chapters (likes, rewards) kept per book.
 */
public class OnlineReadPresenter extends BookBrowserController {
    /** The chapter a reward was last given for, Integer.MIN_VALUE when none. */
    public int rewardChapter = Integer.MIN_VALUE;
    private WeakReference<BookBrowserFragment> mFragment;
    private DividePageLoader.Listener mDividePageListener;

    public OnlineReadPresenter(BookItem item) {
        super(item);
    }

    public void attachFragment(BookBrowserFragment fragment) {
        mFragment = new WeakReference<BookBrowserFragment>(fragment);
    }

    /** The server's side of the book (chapter talk, rewards) needs nothing set up for a downloaded file. */
    public void initOnline() {
    }

    /** The book's text is its downloaded file, already open: the callback runs at once. */
    public void loadContent(boolean force, Runnable onLoaded) {
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /** Reading time is tracked by the screen (ReadDuration): nothing to start here. */
    public void startTracking() {
    }

    /** Marks the chapter (from 1) as liked by the reader. */
    public void likeChapter(int chapter) {
        SPHelper.getInstance().setBoolean(likeKey(chapter), true);
    }

    private String likeKey(int chapter) {
        return "chapter_like_" + mBookItem.mBookID + "_" + chapter;
    }

    /** Whether the book is read as an endless feed of chapters; books here are whole files. */
    public boolean isFeed() {
        return false;
    }

    public void setDividePageListener(boolean enable, DividePageLoader.Listener listener) {
        mDividePageListener = enable ? listener : null;
    }

    /** Nothing is fetched while reading a downloaded book: there is no request to cancel. */
    public void cancelRequests() {
    }

    public void release() {
        mFragment = null;
        mDividePageListener = null;
    }
}
