package com.torbedor.iReader.app.ui;

import android.text.Html;

public class IMenu {
    /** The HTML text of the format (with one %d) filled with the count. */
    public static CharSequence file2ShelfHTML(String format, int count) {
        return Html.fromHtml(String.format(format, count));
    }
}
