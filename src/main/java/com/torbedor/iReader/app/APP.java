package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The app's static facade: context, current screen and its handler, toasts and dialogs.
 */
public class APP {
    public static ThemeManager mITheme = ThemeManager.getInstance();
    /** Whether the current screen shares the display with another app (set by ActivityBase). */
    public static boolean isInMultiWindowMode;
    /** Whether the current screen is upright (set by ActivityBase). */
    public static boolean isScreenPortrait = true;
    /** The shelf screen's handler while it is there: it takes the books closed by the reader. */
    public static Handler mBookShelfHandler;
    /** A shelf book whose file could not be read, to be downloaded again. */
    private static BookItem sReDownloadBookItem;

    private static Activity sCurrActivity;
    private static ProgressDialog sProgressDialog;
    private static AlertDialog sDialog;

    public interface CancelCallback {
        void onCancel(Object objParam);
    }

    /** Cancelling a progress dialog over a download. */
    public interface DownloadCancelCallback extends CancelCallback {
    }

    /** Cancelling a progress dialog over other work. */
    public interface ProgressCancelListener extends CancelCallback {
    }

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    /** The string resource of that name; else the name itself, or def when the name is empty. */
    public static String getString(String name, String def) {
        if (TextUtils.isEmpty(name)) {
            return def;
        }
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id != 0 ? getString(id) : name;
    }

    /** The mode the app's preference files are opened in. */
    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = activity;
    }

    public static Activity getCurrActivity() {
        return sCurrActivity;
    }

    /** The current screen's handler: its messages go to that screen's onHandleMessage. */
    public static Handler getCurrHandler() {
        return sCurrActivity instanceof ActivityBase ? ((ActivityBase) sCurrActivity).getHandler() : null;
    }

    public static void removeMessage(int what) {
        if (getCurrHandler() != null) {
            getCurrHandler().removeMessages(what);
        }
    }

    /** Sends the message to the current screen's handler; dropped when no screen has one. */
    public static void sendMessage(Message msg) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public static void sendEmptyMessage(int what) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void setReDownloadBookItem(BookItem book) {
        sReDownloadBookItem = book;
    }

    /** Forgets the state a closed book left behind. */
    public static void clearBookStatus() {
        sReDownloadBookItem = null;
    }

    public static void startActivity(Intent intent) {
        sCurrActivity.startActivity(intent);
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(CharSequence text) {
        showToast(text.toString());
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Opens the url in the device's browser; false when none can open it. */
    public static boolean openURLByBrowser(String url) {
        try {
            getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void showProgressDialog(String msg, final CancelCallback callback, final Object param) {
        hideProgressDialog();
        sProgressDialog = new ProgressDialog(sCurrActivity);
        sProgressDialog.setMessage(msg);
        sProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(param);
                }
            }
        });
        sProgressDialog.show();
    }

    public static void showProgressDialog(String msg, CancelCallback callback) {
        showProgressDialog(msg, callback, null);
    }

    public static void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    public static boolean isProgressDialogShowing() {
        return sProgressDialog != null && sProgressDialog.isShowing();
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    /**
     * A dialog with the two buttons of buttonsRes (cancel, confirm). A button gives key 1 with msg
     * true for confirm and false for cancel; back gives key 0.
     */
    public static AlertDialog showDialog(String title, String msg, int buttonsRes, final ListenerDialogEvent listener, final Object extra) {
        dismissDialog();
        String[] buttons = getAppContext().getResources().getStringArray(buttonsRes);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onEvent(1, which == DialogInterface.BUTTON_POSITIVE, extra, which);
            }
        };
        sDialog = new AlertDialog.Builder(sCurrActivity).setTitle(title).setMessage(msg)
                .setNegativeButton(buttons[0], click).setPositiveButton(buttons[1], click)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onEvent(0, false, extra, 0);
                    }
                }).show();
        return sDialog;
    }

    /** A cancel/confirm dialog: confirm gives 11, cancel 12, back 1 (with data). */
    public static AlertDialog showDialog(String title, String msg, final IDefaultFooterListener listener, final Object data) {
        return showDialog(title, msg, com.syhzx.txtFree.R.array.alert_btn_d, listener, data);
    }

    /** A dialog with the two buttons of buttonsRes: the second gives 11, the first 12, back 1 (with data). */
    public static AlertDialog showDialog(String title, String msg, int buttonsRes, final IDefaultFooterListener listener, final Object data) {
        return showDialog(title, msg, buttonsRes, new ListenerDialogEvent() {
            @Override
            public void onEvent(int key, Object confirm, Object extra, int id) {
                listener.onEvent(key == 0 ? 1 : Boolean.TRUE.equals(confirm) ? 11 : 12, extra);
            }
        }, data);
    }

    /** As showDialog(title, msg, buttonsRes, listener, data); back and outside taps close it only when cancelable. */
    public static AlertDialog showDialog_custom(String title, String msg, int buttonsRes, IDefaultFooterListener listener,
            boolean cancelable, Object data) {
        AlertDialog dialog = showDialog(title, msg, buttonsRes, listener, data);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A cancel/confirm dialog (11 confirm, 12 cancel) that back does not close. */
    public static AlertDialog showDialogWithNoDismiesListener(String title, String msg, IDefaultFooterListener listener, Object data) {
        return showDialog_custom(title, msg, com.syhzx.txtFree.R.array.alert_btn_d, listener, false, data);
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /** Sets the list's scroll listener; images load on their own threads, so nothing needs pausing. */
    public static void setPauseOnScrollListener(AbsListView listView, AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }
}
