package uc;

import com.torbedor.iReader.read.Tws.TWSManager;

/** What the reader hears from online listening (TWSManager). */
public interface TWSListener {
    /**
     * Listening has reached paragraph paraIndex, offset characters in, of chapter chapterId (1-based): the
     * reader shows that place and returns its position, empty when the chapter has no such place.
     */
    String onJumpChapter(int chapterId, int paraIndex, long offset);

    void onDiscountUpdate(String desc, boolean showBuy);

    /** the book has been read to its end */
    void onComplete();

    /** the listening controls are to close */
    void onDismiss();

    void onError();

    void onExited(TWSManager.ExitCode code);

    void onPaused();

    /** per cent of the current page read */
    void onProgress(int percent);

    void onResumed();

    void onStarted();
}
