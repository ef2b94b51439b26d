package zc;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import ic.BookBrowserController;

/**
 * Pulling the page down: while the engine reports the pull, the book view follows the finger (at most a
 * fifth of its height), and it springs back into place when let go.
 */
public class FlipHelper {
    private final View mBookView;
    private int mStartY;

    public FlipHelper(Activity activity, View bookView, HighLighter highLighter, LayoutCore core,
                      BookBrowserController controller) {
        mBookView = bookView;
    }

    /** The pull starts at (x, y); downY is where the finger went down. */
    public void startFlip(int x, int y, float downY) {
        mStartY = downY > 0 ? (int) downY : y;
        mBookView.animate().cancel();
    }

    /** The finger is at y now. */
    public void onFlip(int y) {
        int max = mBookView.getHeight() / 5;
        mBookView.setTranslationY(Math.max(0, Math.min(max, y - mStartY)));
    }

    /** Lets go: the page goes back up (direction 1) or down by what was pulled (-1). */
    public void move(int direction) {
        float target = direction == 1 ? 0 : mBookView.getHeight() / 5f;
        mBookView.animate().translationY(target).setDuration(200).start();
    }
}
