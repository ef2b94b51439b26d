package i7;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/** A click on the reading page as an analytics click record (page, clicked thing, block it sits in). */
public class ReadStatsTracker {
    public static void track(String pageType, String pageName, String pageKey, String resType, String resName,
                             String blockType, String blockName, Map<String, String> ext) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", pageType);
        map.put("page_name", pageName);
        map.put("page_key", pageKey);
        map.put("cli_res_type", resType);
        map.put("cli_res_name", resName);
        map.put("block_type", blockType);
        map.put("block_name", blockName);
        if (ext != null) {
            map.put("ext", String.valueOf(ext));
        }
        BEvent.clickEvent(map, true, null);
    }

    /** A page of the font and layout panel was chosen (page: 1-based). */
    public static void trackPageSelected(String bookName, String bookId, String page) {
        Map<String, String> ext = new ArrayMap<String, String>();
        ext.put("page", page);
        track("reading", bookName, bookId, "tab", page, "window", "font", ext);
    }
}
