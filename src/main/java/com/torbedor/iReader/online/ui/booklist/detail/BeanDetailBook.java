package com.torbedor.iReader.online.ui.booklist.detail;

/** A book of a list; temp holds an edit of its note not yet sent. */
public class BeanDetailBook extends AbsBeanDetail {
    public TempData temp = new TempData();

    public static class TempData {
        public boolean changed;
        public String description;
    }
}
