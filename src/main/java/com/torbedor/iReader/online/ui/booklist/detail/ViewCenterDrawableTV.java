package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text with its picture above it, both centred. */
public class ViewCenterDrawableTV extends TextView {
    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
