package aa;

import com.torbedor.iReader.app.APP;

/** Helpers of the reader's dialogs. */
public class DialogHelper {
    /** Told when a progress dialog is cancelled: the dialog goes away (an override does more first). */
    public static class CancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object param) {
            APP.hideProgressDialog();
        }
    }
}
