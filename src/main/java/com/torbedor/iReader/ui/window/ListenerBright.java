package com.torbedor.iReader.ui.window;

/** Listener of a window's brightness controls: the level (10..100), the night switch and "follow the system". */
public interface ListenerBright {
    void onChangeBright(float value);

    void onSwitchNight(boolean night);

    void onSwitchSys(boolean followSystem);
}
