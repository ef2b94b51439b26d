package com.torbedor.iReader.online.ui.booklist.detail;

/** On the main thread after an update was taken: the edit screen shows the new name and description. */
public class UpdateSuccessRunnable implements Runnable {
    private final UpdateResponseListener mListener;

    public UpdateSuccessRunnable(UpdateResponseListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        ActivityDetailEdit.setRequesting(mListener.editActivity, false);
        ActivityDetailEdit.onUpdateSuccess(mListener.editActivity, mListener.name, mListener.description);
    }
}
