package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/** A book list's detail: its editable part and its books. */
public class BeanDetail {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<AbsBeanDetail> mDetailBookList;
}
