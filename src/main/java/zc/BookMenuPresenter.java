package zc;

import android.view.KeyEvent;
import android.widget.PopupWindow;

/** A menu popped over the reading page (a PopupWindow): while it shows, it takes the back and menu keys. */
public class BookMenuPresenter {
    private final PopupWindow mPopup;

    public BookMenuPresenter(PopupWindow popup) {
        mPopup = popup;
    }

    /** Key down: back or menu closes the shown menu. */
    public boolean L(int keyCode, KeyEvent event) {
        if (I() && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            W();
            return true;
        }
        return false;
    }

    /** Key up: the shown menu keeps the back and menu keys. */
    public boolean M(int keyCode, KeyEvent event) {
        return I() && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU);
    }

    /** Whether the menu shows. */
    public boolean I() {
        return mPopup != null && mPopup.isShowing();
    }

    /** Closes the menu. */
    public void W() {
        if (I()) {
            mPopup.dismiss();
        }
    }
}
