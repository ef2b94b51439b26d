package com.torbedor.iReader.ui.window;

/** A window was laid over the screen or has left it; the argument is the window's id. */
public interface ListenerWindowStatus {
    void onOpened(int windowId);

    void onClosed(int windowId);
}
