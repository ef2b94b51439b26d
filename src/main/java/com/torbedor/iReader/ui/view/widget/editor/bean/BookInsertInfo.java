package com.torbedor.iReader.ui.view.widget.editor.bean;

/** A book put into the editor's text. */
public class BookInsertInfo {
    public int bookId;
    public String bookName;
    public String author;
    public String pic;
}
