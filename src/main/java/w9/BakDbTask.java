package w9;

/** The backup of the shelf database; while it runs, a first-opened book is not asked about the shelf. */
public class BakDbTask {
    private static BakDbTask sInstance;
    private volatile boolean mRunning;

    public static synchronized BakDbTask getInstance() {
        if (sInstance == null) {
            sInstance = new BakDbTask();
        }
        return sInstance;
    }

    public boolean isRunning() {
        return mRunning;
    }
}
