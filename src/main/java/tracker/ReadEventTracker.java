/*
 * Every public method ends in the five-argument track, which builds a fresh map with "bid" and
 * "bname", adds at most one more entry and sends it under the event name through BEvent. Most
 * methods pass only the book fields; night mode, the chapter moves and the catalogue tab add one
 * entry each, and the tab event sends no book name.
 */
package tracker;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/** The reading screen's user actions as analytics events: each carries the book's id and name. */
public class ReadEventTracker {
    /**
     * A null key means no third entry; with a key, its value goes in as given, null included.
     */
    private static void track(String event, String bookId, String bookName, String key, String value) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("bid", bookId);
        map.put("bname", bookName);
        if (key != null) {
            map.put(key, value);
        }
        BEvent.event(event, map);
    }

    /**
     * Both extra arguments are null, so the map holds just bid and bname.
     */
    private static void track(String event, String bookId, String bookName) {
        track(event, bookId, bookName, null, null);
    }

    public static void onFlipModeChanged(String bookId, String bookName) {
        track("read_flip_mode", bookId, bookName);
    }

    public static void onAutoReadStart(String bookId, String bookName) {
        track("read_auto_start", bookId, bookName);
    }

    /**
     * The flag goes as text, e.g. true gives "vertical" = "1".
     */
    public static void onNightModeChanged(String bookId, String bookName, boolean vertical) {
        track("read_night", bookId, bookName, "vertical", vertical ? "1" : "0");
    }

    public static void onOpenSetting(String bookId, String bookName) {
        track("read_setting", bookId, bookName);
    }

    public static void onReportBook(String bookId, String bookName) {
        track("read_report", bookId, bookName);
    }

    public static void trackShelfDialogShow(String bookId, String bookName) {
        track("read_shelf_dialog", bookId, bookName);
    }

    /**
     * A separate event name from trackAddBookshelf's "read_add_bookshelf", so the two are counted
     * apart.
     */
    public static void trackShelfAdd(String bookId, String bookName) {
        track("read_shelf_add", bookId, bookName);
    }

    public static void trackNextPage(String bookId, String bookName) {
        track("read_next_page", bookId, bookName);
    }

    /**
     * cid is the chapter string exactly as the caller passes it, with no parsing.
     */
    public static void trackPrevChapter(String bookId, String bookName, String chapter) {
        track("read_prev_chapter", bookId, bookName, "cid", chapter);
    }

    /**
     * Same cid entry as the previous-chapter event, under its own event name.
     */
    public static void trackNextChapter(String bookId, String bookName, String chapter) {
        track("read_next_chapter", bookId, bookName, "cid", chapter);
    }

    public static void trackHighlightChange(String bookId, String bookName) {
        track("read_highlight_change", bookId, bookName);
    }

    public static void trackHighlightOption(String bookId, String bookName) {
        track("read_highlight_option", bookId, bookName);
    }

    public static void trackCopy(String bookId, String bookName) {
        track("read_copy", bookId, bookName);
    }

    public static void trackAutoBrightness(String bookId, String bookName) {
        track("read_auto_brightness", bookId, bookName);
    }

    public static void trackGoto(String bookId, String bookName) {
        track("read_goto", bookId, bookName);
    }

    public static void trackBookmark(String bookId, String bookName) {
        track("read_bookmark", bookId, bookName);
    }

    /**
     * Only the book fields are sent; which way of listening is chosen is not.
     */
    public static void trackListenRead(String bookId, String bookName) {
        track("read_listen", bookId, bookName);
    }

    public static void trackIdeaSwitch(String bookId, String bookName) {
        track("read_idea_switch", bookId, bookName);
    }

    public static void trackAddBookshelf(String bookId, String bookName) {
        track("read_add_bookshelf", bookId, bookName);
    }

    public static void trackUpdateNotify(String bookId, String bookName) {
        track("read_update_notify", bookId, bookName);
    }

    public static void trackBookDetail(String bookId, String bookName) {
        track("read_book_detail", bookId, bookName);
    }

    public static void trackLayoutRefresh(String bookId, String bookName) {
        track("read_layout_refresh", bookId, bookName);
    }

    public static void trackCatalog(String bookId, String bookName) {
        track("read_catalog", bookId, bookName);
    }

    public static void trackReadMode(String bookId, String bookName) {
        track("read_mode", bookId, bookName);
    }

    public static void trackDownload(String bookId, String bookName) {
        track("read_download", bookId, bookName);
    }

    /**
     * The menu's bright and setting clicks use the "read_menu_" names, apart from onOpenSetting's
     * "read_setting".
     */
    public static void trackBrightClick(String bookId, String bookName) {
        track("read_menu_bright", bookId, bookName);
    }

    public static void trackSettingClick(String bookId, String bookName) {
        track("read_menu_setting", bookId, bookName);
    }

    public static void trackProtectEyesChange(String bookId, String bookName) {
        track("read_protect_eyes", bookId, bookName);
    }

    /**
     * Only the fact of a change is sent, not the new size.
     */
    public static void trackFontSizeChange(String bookId, String bookName) {
        track("read_font_size", bookId, bookName);
    }

    /** A tab of the catalogue (0 chapters, 1 bookmarks, 2 notes) was chosen. */
    public static void trackTabSelected(String bookId, int tab) {
        // bname is sent as null; the tab goes as its decimal text, e.g. 2 for notes gives "tab" =
        // "2".
        track("read_catalog_tab", bookId, null, "tab", String.valueOf(tab));
    }
}
