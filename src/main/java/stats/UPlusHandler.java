package stats;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/** A "UPlus" link in a book page: its JSON is an analytics event of the partner's, logged as such. */
public class UPlusHandler {
    public static void handle(String json) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("json", json);
        BEvent.event("uplus", map);
    }
}
