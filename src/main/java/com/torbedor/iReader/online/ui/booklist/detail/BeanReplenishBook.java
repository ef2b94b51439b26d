package com.torbedor.iReader.online.ui.booklist.detail;

/** A book another user suggested for a list, or attached to a comment. */
public class BeanReplenishBook extends AbsBeanDetail {
}
