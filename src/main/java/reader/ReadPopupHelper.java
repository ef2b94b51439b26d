package reader;

import android.widget.PopupWindow;

/** A popup over the reading page (a PopupWindow) that the page closes when the reader moves on. */
public class ReadPopupHelper {
    private final PopupWindow mPopup;

    public ReadPopupHelper(PopupWindow popup) {
        mPopup = popup;
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }
}
