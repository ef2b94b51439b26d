/*
 * Builds each dialog with AlertDialog.Builder after dismissing the previous one, and keeps only
 * the latest in mDialog. The listener is captured when a dialog is shown, so changing it later
 * leaves an open dialog's listener as it was. A flag shared by the button and dismiss callbacks
 * keeps a button press from also being reported as a dismissal.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a screen's alert dialogs, one at a time, and tells its listener the answer: 11 for the positive
 * button, 12 for the negative one, 13 for the neutral one, 1 when the dialog is dismissed otherwise.
 */
public class AlertDialogController {
    public static final int ANSWER_DISMISS = 1;
    public static final int ANSWER_POSITIVE = 11;
    public static final int ANSWER_NEGATIVE = 12;
    public static final int ANSWER_NEUTRAL = 13;

    private IDefaultFooterListener mListener;
    private AlertDialog mDialog;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }

    public void showDialog(Activity activity, String message, String title, String negative, String positive,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        // No neutral button and no custom view: the message is the body.
        show(activity, message, null, title, negative, null, positive, cancelable, cancelOnTouchOutside);
    }

    public void showDialog(Activity activity, String message, String title, String negative, String neutral,
                           String positive, boolean cancelable, boolean cancelOnTouchOutside) {
        show(activity, message, null, title, negative, neutral, positive, cancelable, cancelOnTouchOutside);
    }

    /** A dialog around a view of its own (neutral: a third button, empty for none). */
    public void showDialogSingle(Activity activity, View content, String title, String negative, String neutral,
                                 String positive, boolean cancelable, boolean cancelOnTouchOutside) {
        show(activity, null, content, title, negative, neutral, positive, cancelable, cancelOnTouchOutside);
    }

    private void show(Activity activity, String message, View content, String title, String negative,
                      String neutral, String positive, boolean cancelable, boolean cancelOnTouchOutside) {
        // Nothing is shown for a missing or finishing activity, and the previous dialog is left as
        // it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closing the previous dialog first keeps only one on screen. If that dialog was
        // unanswered, its own captured listener hears ANSWER_DISMISS.
        dismiss();
        final IDefaultFooterListener listener = mListener;
        // A one-element array, so the anonymous listeners below can share and change the flag.
        final boolean[] answered = {false};
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answered[0] = true;
                if (listener != null) {
                    // Any button other than positive or negative is reported as neutral.
                    listener.onEvent(which == DialogInterface.BUTTON_POSITIVE ? ANSWER_POSITIVE
                            : which == DialogInterface.BUTTON_NEGATIVE ? ANSWER_NEGATIVE : ANSWER_NEUTRAL, null);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (content != null) {
            // A view can have only one parent, so the content is detached from any earlier parent
            // before the dialog takes it.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            builder.setView(content);
        } else {
            // With a content view the message is not used.
            builder.setMessage(message);
        }
        // A null or empty label leaves that button out.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, click);
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, click);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, click);
        }
        builder.setCancelable(cancelable);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pressing a button also dismisses the dialog. The flag set in the click listener
                // keeps that dismissal from being reported again.
                if (!answered[0] && listener != null) {
                    listener.onEvent(ANSWER_DISMISS, null);
                }
                answered[0] = true;
            }
        });
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so isShowing then returns false.
        mDialog = null;
    }

    /** Lays the dialog out again for the window (after the screen turned). */
    public void requestView() {
        // Does nothing unless a dialog is currently showing.
        if (isShowing()) {
            Window window = mDialog.getWindow();
            if (window != null) {
                window.getDecorView().requestLayout();
            }
        }
    }
}
