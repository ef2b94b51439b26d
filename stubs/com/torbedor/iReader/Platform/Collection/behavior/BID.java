package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Stand-in for the analytics service's event value names: where a menu was opened, why listening stopped.
 */
public class BID {
    /** The menu an action was taken in. */
    public enum MenuPosition {
        bookview_top_menu,
        bookview_bottom_menu
    }

    /** Why listening stopped: reached a paid chapter, the book's end, the reader went back, or not to be counted. */
    public enum TTSStopBy {
        fee,
        reachEnd,
        back,
        notRecord
    }
}
