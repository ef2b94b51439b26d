package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A chapter pack to buy and download: the book, the 1-based first chapter, and once the server answered, the last
 * chapter bought and the bought ranges ("start-end,start-end").
 */
public class ChapPackFeeInfo {
    public int bookId;
    public String bookName;
    public int startIndex;
    public int endIndex;
    public String assetInfo;
}
