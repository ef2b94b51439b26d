/*
 * Sends one "send_gift_open" analytics event for the reading page, keyed by book id and named by
 * book name.
 */
package gift;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Analytics of the gift page opened from the reader. */
public class SendGiftTracker {
    public static void onOpen(String bookId, String bookName) {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        BEvent.event("send_gift_open", map);
    }
}
