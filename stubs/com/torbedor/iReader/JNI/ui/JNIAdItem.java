package com.torbedor.iReader.JNI.ui;

/**
 * Stand-in for the native layout engine's ad item: an ad slot the app hands to the engine for a page; the engine
 * gives it back to be drawn (onDrawPageAdItem) and reports when its page is shown.
 */
public class JNIAdItem {
    public int adType;
    public int adId;

    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(1),
        AD_ITEM_PAGE_PAGE_END(2);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    /** The page holding this item is shown. */
    public void onShow() {
    }

    /** The page holding this item is let go. */
    public void onDestroy() {
    }
}
