package vip;

/** Paths of the VIP pages on the app's server (joined to its address by URL.appendURLParamNoSign). */
public class VipUrls {
    public static final String VIP_URL = "/vip/order";
    public static final String SVIP_URL = "/vip/svip_order";
    /** A book's VIP facts (VipBookInfo), the book id appended. */
    public static final String VIP_BOOK_INFO_URL = "/vip/book_info?bid=";
}
