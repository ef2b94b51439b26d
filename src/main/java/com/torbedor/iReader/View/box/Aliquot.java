package com.torbedor.iReader.View.box;

/**
 * A step button of a Line_SeekBar: its picture and label (0 for none) and the step it moves the value by. The
 * side (1 = left) is where the bar is given it.
 */
public class Aliquot {
    public int mImageId;
    public int mTextId;
    public int mAliquotValue;

    public Aliquot(int imageId, int textId, int side) {
        mImageId = imageId;
        mTextId = textId;
    }
}
