/*
 * Each event starts from base, a fresh map naming the reading page, the book being read and the
 * recommended book, and is sent by name through BEvent. The click methods share click, which adds
 * the caller's extra entries after the base ones, so an extra key with the same name replaces a
 * base value.
 */
package stats;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.chaprec.ChapterRec.LocalBookRecommendBean.BooksBean;

import java.util.HashMap;
import java.util.Map;

/** Analytics of the chapter-end book recommendation: clicks on its parts and books added to the shelf. */
public class ChapRecEvent {
    public static void onAddShelfClick(String bookName, BooksBean book, Map<String, String> extra) {
        click("add_shelf", bookName, book, extra);
    }

    /**
     * Takes no extra map; page_key carries bookId on top of the base entries.
     */
    public static void onAddShelf(String bookId, String bookName, BooksBean book) {
        Map<String, String> map = base(bookName, book);
        map.put("page_key", bookId);
        BEvent.event("chap_rec_add_shelf", map);
    }

    public static void onMoreClick(String bookName, BooksBean book, Map<String, String> extra) {
        click("more", bookName, book, extra);
    }

    public static void onTagClick(String bookName, BooksBean book, BooksBean.TagsBean tag, String position,
            Map<String, String> extra) {
        Map<String, String> map = base(bookName, book);
        // tag and tag_pos go in before extra, which may overwrite them.
        map.put("tag", tag.getName());
        map.put("tag_pos", position);
        map.putAll(extra);
        BEvent.event("chap_rec_click_tag", map);
    }

    public static void onDetailClick(String bookName, BooksBean book, Map<String, String> extra) {
        click("detail", bookName, book, extra);
    }

    public static void onReasonClick(String bookName, BooksBean book, Map<String, String> extra) {
        click("rec_reason", bookName, book, extra);
    }

    /**
     * The event name is the prefix plus what, e.g. "more" gives "chap_rec_click_more".
     */
    private static void click(String what, String bookName, BooksBean book, Map<String, String> extra) {
        Map<String, String> map = base(bookName, book);
        map.putAll(extra);
        BEvent.event("chap_rec_click_" + what, map);
    }

    private static Map<String, String> base(String bookName, BooksBean book) {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "reading");
        map.put("page_name", bookName);
        map.put("book_id", String.valueOf(book.getId()));
        map.put("book_name", book.getName());
        return map;
    }
}
