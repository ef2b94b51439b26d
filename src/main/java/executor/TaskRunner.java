package executor;

/** Same as TaskExecutor: runs the job off the main thread. */
public class TaskRunner {
    public static void run(Runnable task) {
        TaskExecutor.submit(task);
    }
}
