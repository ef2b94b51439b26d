package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's HTML page item: a page the app supplies as HTML (a fee page) that the
 * engine shows in place of a chapter's text.
 */
public class JNIHtmlItem {
    public String html;

    public JNIHtmlItem() {
    }

    public JNIHtmlItem(String html) {
        this.html = html;
    }
}
