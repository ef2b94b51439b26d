package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/** The app's dialog. */
public class ZYDialog extends Dialog {
    public ZYDialog(Context context) {
        super(context);
    }
}
