package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's two-int message payload (for example the right and bottom of a rect
 * whose left and top travel in the message's args).
 */
public class JNIMessageInts {
    public int x;
    public int y;

    public JNIMessageInts() {
    }

    public JNIMessageInts(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
