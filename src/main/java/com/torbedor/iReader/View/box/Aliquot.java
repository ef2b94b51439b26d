package com.torbedor.iReader.View.box;

/**
 * A step button of a Line_SeekBar: its picture and label (0 for none) and the step it moves the value by. The
 * side (1 = left) is where the bar is given it.
 */
public class Aliquot {
    public int mImageId;
    public int mTextId;
    public int mAliquotValue;
    /** A label given as text (in place of mTextId), its size in sp and its colour (0: the bar's). */
    public String mText;
    public int mTextSize;
    public int mTextColor;

    public Aliquot(int imageId, int textId, int side) {
        mImageId = imageId;
        mTextId = textId;
    }

    public Aliquot(String text, int imageId, int side, int textSize, int textColor) {
        mText = text;
        mImageId = imageId;
        mTextSize = textSize;
        mTextColor = textColor;
    }
}
