package com.torbedor.iReader.ui.window;

/** Listener of a window's brightness controls. */
public interface ListenerBright {
}
