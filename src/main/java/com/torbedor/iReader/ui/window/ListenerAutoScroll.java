package com.torbedor.iReader.ui.window;

/** The auto-scroll window's controls: a new speed (and the step that made it, -1/0/1) and the stop switch. */
public interface ListenerAutoScroll {
    void changeSpeed(int speed, int step);

    void changeScrollStatus(boolean scrolling);
}
