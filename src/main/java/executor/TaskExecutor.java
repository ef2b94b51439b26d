package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's small background jobs (file reads, database writes) one after another, off the main thread. */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void submit(Runnable task) {
        EXECUTOR.execute(task);
    }
}
