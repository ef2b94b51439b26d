package rc;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import presenter.BookBrowserPresenter;

/** The "try again" of a listening message: a chapter that could not be fetched is loaded again. */
public class TwsTipListener {
    /** message type: a chapter could not be fetched */
    public static final int TIP_CHAPTER_FAILED = 1;

    private final FragmentPresenter presenter;

    public TwsTipListener(FragmentPresenter presenter) {
        this.presenter = presenter;
    }

    public void onRetry(int tipType) {
        if (tipType == TIP_CHAPTER_FAILED && presenter instanceof BookBrowserPresenter) {
            ((BookBrowserPresenter) presenter).reloadChapter();
        }
    }
}
