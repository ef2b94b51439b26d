package com.torbedor.iReader.freebook.bean;

/** A book's row in the free-book store: 0 in isFreeBook marks a free book, 0 in isAsset one the user does not own. */
public class FreeBookDbBean {
    public int bookId;
    public int isFreeBook;
    public int isAsset;
}
