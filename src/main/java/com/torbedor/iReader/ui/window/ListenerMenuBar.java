package com.torbedor.iReader.ui.window;

/** Taps on a menu window's bar buttons: the window's id, the button's id and where the bar is. */
public interface ListenerMenuBar {
    void onMenuBar(int windowFlag, int menuId, int x, int y);
}
