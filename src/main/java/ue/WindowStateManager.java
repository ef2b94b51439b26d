package ue;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * The web pop-up windows over the reading page, by slot, and the states they go through (1 shown, 2 dimmed
 * behind, 3 clear behind, 4 closed), told to the state callback. It also keeps the callback that waits for
 * the answer of a fee page.
 */
public class WindowStateManager {
    public static final int STATE_SHOWN = 1;
    public static final int STATE_DIM = 2;
    public static final int STATE_CLEAR = 3;
    public static final int STATE_CLOSED = 4;

    private static WindowStateManager sInstance;
    private final SparseArray<View> mWindows = new SparseArray<View>();
    private View mWindow;
    private WindowStateCallback mStateCallback;
    private WebUrlCallback mUrlCallback;

    public static synchronized WindowStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new WindowStateManager();
        }
        return sInstance;
    }

    /** The window in front (null: none; the page is gone). */
    public void setWindow(View window) {
        mWindow = window;
        if (window == null) {
            mWindows.clear();
        }
    }

    public void addWindow(int slot, View window) {
        mWindows.put(slot, window);
        mWindow = window;
    }

    public void setStateCallback(WindowStateCallback callback) {
        mStateCallback = callback;
    }

    public void remove(WindowStateCallback callback) {
        if (mStateCallback == callback) {
            mStateCallback = null;
        }
    }

    /** The window went to the state (4 closes it). */
    public void changeState(int state, View window) {
        if (window == null) {
            return;
        }
        if (state == STATE_CLOSED) {
            int index = mWindows.indexOfValue(window);
            closeWindow(index >= 0 ? mWindows.keyAt(index) : -1, window);
            return;
        }
        if (state == STATE_SHOWN) {
            window.setVisibility(View.VISIBLE);
            mWindow = window;
        }
        if (mStateCallback != null) {
            mStateCallback.onStateChanged(state);
        }
    }

    /** Takes the slot's window off the screen. */
    public void closeWindow(int slot, View window) {
        if (window == null) {
            return;
        }
        window.setVisibility(View.GONE);
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        if (slot >= 0 && mWindows.get(slot) == window) {
            mWindows.remove(slot);
        }
        if (mWindow == window) {
            mWindow = null;
        }
        if (mStateCallback != null) {
            mStateCallback.onStateChanged(STATE_CLOSED);
        }
    }

    /** Whether a web pop-up window is on the screen. */
    public boolean isShowing() {
        return mWindow != null && mWindow.getVisibility() == View.VISIBLE && mWindow.getParent() != null;
    }

    /** Keeps the callback that gets the answer of the fee page opened next. */
    public void save(WebUrlCallback callback) {
        mUrlCallback = callback;
    }

    /** The fee page answered: the kept callback gets the answer, once. */
    public void notifyUrlResult(String result) {
        WebUrlCallback callback = mUrlCallback;
        mUrlCallback = null;
        if (callback != null) {
            callback.onUrlResult(result);
        }
    }
}
