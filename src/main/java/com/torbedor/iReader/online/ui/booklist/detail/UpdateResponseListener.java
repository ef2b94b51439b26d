/*
 * Receives the reply to a name and description update started by submitUpdate and acts through
 * ActivityDetailEdit's static accessors. A body with code 0 posts UpdateSuccessRunnable. Another
 * code clears the requesting flag and posts UpdateErrorRunnable with the open edit window and the
 * server msg. Null bodies, parse errors and message type 0 clear the flag and show a failure
 * toast.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import net.HttpCallback;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

import org.json.JSONObject;

public class UpdateResponseListener implements HttpCallback {

    public final ActivityDetailEdit editActivity;
    /**
     * The submitted values are kept for the success runnable.
     */
    public final String name;
    public final String description;

    public UpdateResponseListener(ActivityDetailEdit editActivity, String name, String description) {
        this.editActivity = editActivity;
        this.name = name;
        this.description = description;
    }

    @Override
    public void onHttpEvent(int msgType, Object objValue) {
        switch (msgType) {
            case 5:
                if (objValue != null) {
                    String jsonData = (String) objValue;
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        int code = json.getInt("code");
                        if (code == 0) {
                            editActivity.runOnUiThread(new UpdateSuccessRunnable(this));
                        } else {
                            String errorMsg = json.getString("msg");
                            ActivityDetailEdit.setRequesting(this.editActivity, false);
                            WindowBookListEdit editWindow = (WindowBookListEdit) ActivityDetailEdit.getControlOf(editActivity).getWindow
                                    (900000010);
                            editActivity.runOnUiThread(new UpdateErrorRunnable(this, code, editWindow, errorMsg));
                            return;
                        }
                    } catch (Exception e) {
                        ActivityDetailEdit.hideWindow(editActivity);
                        ActivityDetailEdit.setRequesting(this.editActivity, false);
                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                    }
                } else {
                    ActivityDetailEdit.setRequesting(this.editActivity, false);
                    APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                }
                break;
            case 0:
                ActivityDetailEdit.setRequesting(this.editActivity, false);
                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                break;
        }
        // Success, failure and other message types all end by closing the edit window. Only the
        // nonzero-code path returns early, which keeps the window open for UpdateErrorRunnable.
        ActivityDetailEdit.hideWindow(editActivity);
    }
}
