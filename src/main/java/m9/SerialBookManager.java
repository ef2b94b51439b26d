package m9;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import http.HttpEvent;
import http.HttpEventListener;
import ic.BookBrowserController;

/**
 * The series ("serial book") part of the open book's chapter-end pages: whether the book belongs to a series (the
 * server says), and reloading those pages when that changes or a series link was used.
 */
public class SerialBookManager {
    private WeakReference<BookBrowserFragment> mFragment;
    private BookBrowserController mController;
    private LayoutCore mLayoutCore;
    private RenderConfig mRenderConfig;
    private int mBookId;
    private boolean mSerialBook;
    private boolean mNeedRefresh;
    private boolean mPending;

    public void setRenderConfig(RenderConfig renderConfig) {
        mRenderConfig = renderConfig;
    }

    /** Binds the manager to the reader's book and asks the server about its series. */
    public void bindBook(BookBrowserFragment fragment, BookBrowserController controller, LayoutCore layoutCore, int bookId) {
        mFragment = new WeakReference<>(fragment);
        mController = controller;
        mLayoutCore = layoutCore;
        if (bookId != mBookId) {
            mBookId = bookId;
            update();
        }
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public boolean isSerialBook() {
        return mSerialBook;
    }

    /** Series books are read in free mode when the app is in it. */
    public boolean isFreeMode() {
        return mSerialBook && FreeControl.getInstance().isCurrentFreeMode();
    }

    /** A series page (its own ad) covers the reading page: the stand-in ad SDK shows none. */
    public boolean isShowing() {
        return false;
    }

    /** The chapter-end pages must be reloaded the next time the reader refreshes them. */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    /** A refresh waits until the reader reaches a chapter laid out for the moment (temporary). */
    public boolean isPending() {
        return mPending;
    }

    public void setPending(boolean pending) {
        mPending = pending;
    }

    /** Asks the server again whether the book is in a series; a change reloads the chapter-end pages. */
    public void update() {
        if (mBookId == 0) {
            return;
        }
        final int bookId = mBookId;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                if (eventType != HttpChannel.EVENT_DATA || bookId != mBookId) {
                    return;
                }
                try {
                    boolean serial = new JSONObject((String) data).optBoolean("serial");
                    if (serial != mSerialBook) {
                        mSerialBook = serial;
                        mNeedRefresh = true;
                        refresh();
                    }
                } catch (JSONException e) {
                    // an unreadable answer leaves the book as it was
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SERIAL_BOOK + bookId));
    }

    /** Reloads the chapter-end pages of the open chapter when they need it. */
    public void refresh() {
        BookBrowserFragment fragment = mFragment == null ? null : mFragment.get();
        if (!mNeedRefresh || mLayoutCore == null || fragment == null || fragment.getActivity() == null) {
            return;
        }
        mNeedRefresh = false;
        mLayoutCore.reloadChapterPatchItem(false);
    }

    /** The book went onto the shelf: the chapter-end pages (which offer that) are reloaded. */
    public void onAddedToShelf() {
        mNeedRefresh = true;
        refresh();
    }

    /** The reader closes: the manager lets go of it. */
    public void release() {
        mFragment = null;
        mController = null;
        mLayoutCore = null;
        mRenderConfig = null;
    }
}
