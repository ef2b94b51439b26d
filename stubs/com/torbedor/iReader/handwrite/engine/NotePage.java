package com.torbedor.iReader.handwrite.engine;

/** Stand-in for the handwriting engine (not available here): a page of a handwritten notebook, known by its number. */
public class NotePage {
    /** The page's number in the notebook, from 1. */
    public int mPageNum;

    public NotePage(int pageNum) {
        mPageNum = pageNum;
    }
}
