package com.torbedor.iReader.online.ui.booklist.detail;

/** The part of a book list that its owner edits; mCanAdd is "yes"/"no", mIsPublic "public"/"private". */
public class BeanUpdate {
    public String mId;
    public String mCanAdd;
    public String mIsPublic;
}
