package com.torbedor.iReader.online.ui.booklist.detail;

/** An entry of a book list's detail. */
public class AbsBeanDetail {
    public String mBookId;
}
