package com.torbedor.iReader.View.box.listener;

/** A tap on a Line_SeekBar's step button: the bar's value and the button's step. */
public interface ListenerSeekBtnClick {
    void onClick(int current, int step, boolean isNext, boolean isPrev);
}
