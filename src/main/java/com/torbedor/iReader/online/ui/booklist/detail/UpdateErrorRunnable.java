package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

/** On the main thread after the server refused an update: its message is shown over the still open window. */
public class UpdateErrorRunnable implements Runnable {
    private final String mMsg;

    public UpdateErrorRunnable(UpdateResponseListener listener, int code, WindowBookListEdit window, String msg) {
        mMsg = msg;
    }

    @Override
    public void run() {
        APP.showToast(mMsg);
    }
}
