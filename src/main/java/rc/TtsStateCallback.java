/*
 * Wraps one reading fragment, fixed at construction, so ReadPermissionHelper, which keeps only the
 * callback set last, can pass each listening state to its applyTtsState.
 */
package rc;

import com.torbedor.iReader.read.ui.BookBrowserFragment;

import oe.TtsStateInfo;

/** Hands the listening state (ReadPermissionHelper.notifyState) to the reader. */
public class TtsStateCallback {
    private final BookBrowserFragment fragment;

    public TtsStateCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onStateChanged(TtsStateInfo info) {
        fragment.applyTtsState(info);
    }
}
