package com.torbedor.iReader.online.ui.booklist.detail;

/** A book of a list with the owner's note on it; temp holds an edit of the note. */
public class BeanDetailBook extends AbsBeanDetail {
    public String mBookIntruduce;
    public TempData temp = new TempData();

    public static class TempData {
        public boolean changed;
        public String description;
    }
}
