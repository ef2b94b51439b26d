package com.torbedor.iReader.ui.view.widget.dialog;

/** A dialog's answer: which is 11 for confirm, 12 for cancel, 1 when dismissed by back. */
public interface IDefaultFooterListener {
    void onEvent(int which, Object data);
}
