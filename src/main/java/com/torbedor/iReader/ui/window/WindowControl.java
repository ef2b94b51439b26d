package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

/** The windows shown over one screen, each under its id; the reading menu is the one under MENU_ID. */
public class WindowControl {
    /** The id of a screen's menu. */
    public static final int MENU_ID = 900000000;
    private final Activity mActivity;
    private final SparseArray<AbsWindow> mWindows = new SparseArray<AbsWindow>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /** Builds the window and lays it over the screen's content; a window shown before under the id goes. */
    public void show(int id, AbsWindow window) {
        dissmiss(id);
        if (window.getParent() != null) {
            window.removeFromScreen();
        }
        window.setId(id);
        window.mControl = this;
        window.build(id);
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, window);
        window.onOpen();
        if (window.mEnableAnimation) {
            window.onEnterAnimation();
        }
        if (window.mListenerWindowStatus != null) {
            window.mListenerWindowStatus.onOpened(id);
        }
    }

    /** Closes the window; an animated one leaves when its close animation ends and counts as shown until then. */
    public void dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            if (window.mEnableAnimation) {
                window.onCloseAnimation();
            } else {
                window.removeFromScreen();
            }
        }
    }

    /** The window has left the screen: it is no longer shown under its id (unless another took the id meanwhile). */
    void onRemoved(AbsWindow window) {
        if (mWindows.get(window.getId()) == window) {
            mWindows.remove(window.getId());
        }
    }

    public boolean isShowing(int id) {
        return getWindow(id) != null;
    }

    public AbsWindow getWindow(int id) {
        AbsWindow window = mWindows.get(id);
        return window != null && window.getParent() != null ? window : null;
    }

    /** Whether the menu (id 900000000) is not up yet. */
    public boolean canShowMenu() {
        return !isShowing(MENU_ID);
    }

    /** Whether the menu is up, so a toggle closes it. */
    public boolean canCloseMenu() {
        return isShowing(MENU_ID);
    }

    public boolean hasShowMenu() {
        return isShowing(MENU_ID);
    }

    /** Whether any window is up. */
    public boolean hasShowWindow() {
        return mWindows.size() > 0;
    }

    /** The menu window, or null when it is not up. */
    public AbsWindow getMenuWindows() {
        return getWindow(MENU_ID);
    }

    /** Takes every window off the screen at once. */
    public void clear() {
        for (int i = mWindows.size() - 1; i >= 0; i--) {
            mWindows.valueAt(i).removeFromScreen();
        }
        mWindows.clear();
    }

    /** The reading's immersive mode changed (or the screen entered or left multi-window mode): the windows follow. */
    public void resetByMultiWindow(boolean immersive) {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindows.valueAt(i).isImmersive = immersive;
            mWindows.valueAt(i).applyInsets();
        }
    }

    /** In multi-window mode the system bars cover no window: the windows drop or take back their insets. */
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindows.valueAt(i).applyInsets();
        }
    }

    /** Whether no other window is up, so a menu may open. */
    public boolean canOpenMenu() {
        return mWindows.size() == 0;
    }

    /** The back key closes the last window shown; true when it was taken. */
    public boolean dispathKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || mWindows.size() == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int last = mWindows.size() - 1;
            for (int i = 0; i < mWindows.size(); i++) {
                if (screenOrder(mWindows.valueAt(i)) > screenOrder(mWindows.valueAt(last))) {
                    last = i;
                }
            }
            dissmiss(mWindows.keyAt(last));
        }
        return true;
    }

    private static int screenOrder(AbsWindow window) {
        return window.getParent() instanceof ViewGroup ? ((ViewGroup) window.getParent()).indexOfChild(window) : -1;
    }
}
