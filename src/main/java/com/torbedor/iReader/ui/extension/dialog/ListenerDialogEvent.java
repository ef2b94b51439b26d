package com.torbedor.iReader.ui.extension.dialog;

/** A dialog's answer: key 1 is a button (msg true = confirm), key 0 is back. */
public interface ListenerDialogEvent {
    void onEvent(int key, Object msg, Object extra, int id);
}
