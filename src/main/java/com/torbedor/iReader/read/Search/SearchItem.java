package com.torbedor.iReader.read.Search;

/**
 * One place the searched words were found in the book: its positions (engine positions of the first character
 * and after the last), its chapter and the text around it.
 */
public class SearchItem {
    public String mSearchPositionS;
    public String mSearchPositionE;
    public int mChapIndex;
    public String mChapterName;
    /** The hit with some text before and after it, on one line. */
    public String mSearchContent;
}
