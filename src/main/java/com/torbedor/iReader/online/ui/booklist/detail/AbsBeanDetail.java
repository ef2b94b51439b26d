package com.torbedor.iReader.online.ui.booklist.detail;

/** A book shown in a book list's detail. */
public class AbsBeanDetail {
    public String mBookId;
    public String mBookName;
    public String mBookAuthor;
    public String mBookCoverUrl;
}
