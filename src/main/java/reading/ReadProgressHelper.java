/*
 * Shows an HTML note in a panel filling the bottom third of a dimmed cover laid over the given
 * container. Only one cover exists at a time, in mCover: show removes any earlier one through
 * release before building a new one, and k reports whether the current cover is still attached. A
 * tap on the cover, or the back key passed to l, goes through close, which removes the cover and
 * then calls onClosed; release alone removes it without the callback.
 */
package reading;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;

import ic.BookBrowserController;

/**
 * A note of the book (the text a page's note mark carries, HTML) shown in a panel at the bottom of the
 * reading page; a tap on the page around it or the back key closes it.
 */
public class ReadProgressHelper {
    /** Hears the panel open and close. */
    public interface ProgressCallback {
        void onOpened();

        /**
         * Reached only through close, so a cover taken away by release, or replaced by a later
         * show, gives no onClosed.
         */
        void onClosed();
    }

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private FrameLayout mCover;
    private ProgressCallback mCallback;

    public ReadProgressHelper(Activity activity, FrameLayout container, BookBrowserController controller) {
        mActivity = activity;
        mContainer = container;
    }

    public void setCallback(ProgressCallback callback) {
        mCallback = callback;
    }

    public void show(String note) {
        // With no activity or container nothing is built and onOpened is not called.
        if (mActivity == null || mContainer == null) {
            return;
        }
        release();
        // 16 dp in pixels for this screen, e.g. 32 px at a density of 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mActivity.getResources().getDisplayMetrics());
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        mCover = new FrameLayout(mActivity);
        mCover.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        TextView text = new TextView(mActivity);
        text.setText(note == null ? "" : Html.fromHtml(note));
        text.setTextColor(night ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x33, 0x33, 0x33));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(pad, pad, pad, pad);
        ScrollView panel = new ScrollView(mActivity);
        panel.setBackgroundColor(night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
        // A clickable panel takes the taps that land on it, so only taps on the dimmed area
        // outside it reach the cover's close listener.
        panel.setClickable(true);
        panel.addView(text);
        // One third of the screen height, pinned to the bottom, e.g. a 1920 px screen gives a
        // panel 640 px high.
        mCover.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mActivity.getResources().getDisplayMetrics().heightPixels / 3, Gravity.BOTTOM));
        mContainer.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCallback != null) {
            mCallback.onOpened();
        }
    }

    /** Whether the panel is shown. */
    public boolean k() {
        return mCover != null && mCover.getParent() != null;
    }

    /** A key: back closes the panel. */
    public boolean l(int keyCode, KeyEvent event) {
        // True tells the caller the back key was used up; with no panel showing, the key is left
        // to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && k()) {
            close();
            return true;
        }
        return false;
    }

    private void close() {
        release();
        if (mCallback != null) {
            mCallback.onClosed();
        }
    }

    /** Takes the panel away without telling the callback. */
    public void release() {
        // Also false when the cover has no parent, so a detached cover is just dropped.
        if (mCover != null && mCover.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCover.getParent()).removeView(mCover);
        }
        mCover = null;
    }
}
