package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's navigation listener: a jump has reached its page.
 */
public interface JNINavigationCallback {
    void onNavigationSuccess();
}
