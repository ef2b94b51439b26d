package com.torbedor.iReader.read.Book;

/** A bookmark of a book, kept in the shelf store (DBAdapter). */
public class BookMark {
    public long mID;
    /** The shelf row of the book (BookItem.mID). */
    public long mBookID;
    /** The marked page's start (an engine position). */
    public String mPositon;
    /** The start of the page's text. */
    public String mSummary;
    public String mChapterName;
    public float mPercent;
    public long mDate;
}
