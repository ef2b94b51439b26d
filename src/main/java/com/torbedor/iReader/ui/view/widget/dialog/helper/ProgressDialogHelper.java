/*
 * Keeps one progress dialog per helper, made on the first showDialog and reused after. Each
 * showDialog replaces its message and dismiss listener. dismissDialog only hides it, so a later
 * call shows the same instance again.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** One progress dialog of a screen: showing it again changes its text; closing it tells the listener. */
public class ProgressDialogHelper {
    private final Activity mActivity;
    private ProgressDialog mDialog;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showDialog(String message, DialogInterface.OnDismissListener listener) {
        // Nothing is shown once the activity is finishing, and the message and listener are left
        // unchanged.
        if (mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
        }
        mDialog.setMessage(message);
        mDialog.setOnDismissListener(listener);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
