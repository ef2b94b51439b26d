package com.torbedor.iReader.online.ui.booklist.detail;

/** The part of a book list that its owner edits; mCanAdd is "yes"/"no", mIsPublic "public"/"private". */
public class BeanUpdate {
    public String mId;
    public String mName;
    public String mDescription;
    public String mCanAdd;
    public String mIsPublic;
    public int mTotalBookCount;
    /** How many books other users suggested. */
    public int mTotalRepNum;

    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
