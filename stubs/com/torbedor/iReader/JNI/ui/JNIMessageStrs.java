package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's two-string message payload.
 */
public class JNIMessageStrs {
    public String str1;
    public String str2;

    public JNIMessageStrs() {
    }

    public JNIMessageStrs(String str1, String str2) {
        this.str1 = str1;
        this.str2 = str2;
    }
}
