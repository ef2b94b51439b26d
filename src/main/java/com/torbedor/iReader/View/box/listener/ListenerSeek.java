package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** A Line_SeekBar's value: while it is dragged (adjust) and where it is let go (onSeek). */
public interface ListenerSeek {
    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
