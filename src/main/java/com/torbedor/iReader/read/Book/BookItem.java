package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;

/** A book as the shelf store (DBAdapter) keeps it: its file, what it is, and where it was left. */
public class BookItem {
    /** The shelf row's id, 0 before the book is stored. */
    public long mID;
    /** The book's id on the server, 0 for a local file. */
    public int mBookID;
    public String mName;
    public String mAuthor;
    public String mFile;
    /** 1 txt, 2 umd, 3 chm, 5 epub, 8 ebk2, 9 ebk3, 10 online ebk3, 12 pdf, 24 serialized epub (as FileItem). */
    public int mType;
    public String mCoverPath;
    /** The shelf folder the book is in, empty when none. */
    public String mClass;
    /** 1 for a magazine issue, 2 for a circle (book club) book, 0 otherwise. */
    public int mResourceType;
    public int mResourceId;
    public int mBookSrc;
    /** 1 when the book is finished (no more chapters to come). */
    public int mBookOverStatus;
    public int mChapterCount;
    public int mNewChapCount;
    /** 1 when following chapters are bought automatically. */
    public int mAutoOrder;
    public int mDownStatus;
    public String mDownUrl;
    /** The book is read without being put on the shelf. */
    public boolean mShelfHide;
    /** Where reading was left (an engine position), null before the first read. */
    public String mReadPosition;
    /** How far reading went, 0 to 1. */
    public float mReadPercent;
    /** When the book was last read (ms). */
    public long mReadTime;

    public BookItem() {
    }

    /** A book for the file, named after it, of the type its extension gives. */
    public BookItem(String path) {
        File file = new File(path);
        mFile = path;
        mName = file.getName();
        int dot = mName.lastIndexOf('.');
        if (dot > 0) {
            mName = mName.substring(0, dot);
        }
        mType = new FileItem(file).mBookType;
    }

    public boolean isEnd() {
        return mBookOverStatus == 1;
    }

    public boolean isMagazine() {
        return mResourceType == 1;
    }
}
