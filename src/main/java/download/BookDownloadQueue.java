package download;

/** The queue of background book downloads, which can be stopped (then no new batch starts) and started again. */
public class BookDownloadQueue {
    private static BookDownloadQueue sInstance;
    private boolean mStopped;

    public static synchronized BookDownloadQueue getInstance() {
        if (sInstance == null) {
            sInstance = new BookDownloadQueue();
        }
        return sInstance;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void setStopped(boolean stopped) {
        mStopped = stopped;
    }
}
