package com.torbedor.iReader.ui.window;

/** Listener of the reading menus' font controls; the two switches answer whether the change was made. */
public interface ListenerFont {
    void onChangeFontSize(int size);

    void tryLoadFont();

    boolean changeLanguage(boolean traditional);

    boolean changeHVLayout(boolean vertical);

    void gotoSettings();

    void onChangeFont(String fontFamily);
}
