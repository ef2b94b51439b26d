package com.torbedor.iReader.online.ui.booklist.detail;

/** The list detail's flag for the my-lists screen: set when a list shown there changed. */
public class BookListDetailFragment {
    public static boolean sNeedRefresh;
}
