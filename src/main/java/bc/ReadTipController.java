package bc;

import android.widget.PopupWindow;

/** A tip popped over the reading page (a PopupWindow), taken away with the page. */
public class ReadTipController {
    private PopupWindow mTip;

    public ReadTipController(PopupWindow tip) {
        mTip = tip;
    }

    /** The page is gone: the tip goes. */
    public void G() {
        if (mTip != null && mTip.isShowing()) {
            mTip.dismiss();
        }
        mTip = null;
    }
}
