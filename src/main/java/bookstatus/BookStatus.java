package bookstatus;

import java.util.HashMap;

/** Flags of the book being read that last while it is open (what was already shown or asked for it). */
public class BookStatus {
    private static final HashMap<String, Boolean> sFlags = new HashMap<String, Boolean>();

    public static synchronized void set(String flag, boolean value) {
        sFlags.put(flag, value);
    }

    public static synchronized boolean get(String flag) {
        Boolean value = sFlags.get(flag);
        return value != null && value;
    }

    /** The book was left. */
    public static synchronized void clear() {
        sFlags.clear();
    }
}
