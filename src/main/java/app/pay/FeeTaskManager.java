/*
 * Keeps a list of fee requests that are still open, so that clear() can cancel them all at once.
 * Callers add a channel before it starts and remove it when it answers or is cancelled, as
 * ChapterFeeManager does. Every list access is synchronized on the instance.
 */
package app.pay;

import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

/** The fee requests (orders, chapter keys) still waiting for the server; clear() drops them all. */
public class FeeTaskManager {
    private static FeeTaskManager sInstance;
    private final ArrayList<HttpChannel> mTasks = new ArrayList<>();

    public static synchronized FeeTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new FeeTaskManager();
        }
        return sInstance;
    }

    public synchronized void add(HttpChannel task) {
        mTasks.add(task);
    }

    public synchronized void remove(HttpChannel task) {
        mTasks.remove(task);
    }

    public synchronized void clear() {
        for (HttpChannel task : mTasks) {
            // Each channel is cancelled before the list is emptied.
            task.cancel();
        }
        mTasks.clear();
    }
}
