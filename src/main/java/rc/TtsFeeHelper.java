package rc;

/** Whether listening waits for a purchase (the reader's purchase result then goes to listening). */
public class TtsFeeHelper {
    private static boolean feeMode;

    public static boolean isFeeMode() {
        return feeMode;
    }

    public static void setFeeMode(boolean waiting) {
        feeMode = waiting;
    }
}
