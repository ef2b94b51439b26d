package memcache;

import java.util.HashMap;

/** Values about the device worked out once while reading (sizes, insets), kept until the reader closes. */
public class DeviceCache {
    private static final HashMap<String, Object> VALUES = new HashMap<String, Object>();

    public static synchronized Object get(String key) {
        return VALUES.get(key);
    }

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static synchronized void release() {
        VALUES.clear();
    }
}
