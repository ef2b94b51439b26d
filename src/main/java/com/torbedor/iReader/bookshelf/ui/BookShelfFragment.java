package com.torbedor.iReader.bookshelf.ui;

/** The shelf screen (not part of this build); what others tell it before it shows again. */
public class BookShelfFragment {
    /** The shelf reads its books again when it shows next. */
    public static boolean needRefreshShelf;
}
