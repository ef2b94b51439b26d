package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/** A book list's detail: its editable part, its counts, its books and the books other users suggest for it. */
public class BeanDetail {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<AbsBeanDetail> mDetailBookList;
    public ArrayList<BeanReplenishBook> mReplenishBookList;
    /** 1 a list, 2 a list asking for books. */
    public int mType;
    public String mCreateTime;
    public String mTag;
    /** "check" while under review. */
    public String mStatus;
    public int mFavNum;
    public int mCommentNum;
    public int mLikeNum;
}
