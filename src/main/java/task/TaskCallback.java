package task;

/**
 * The end of a background task. Callers name the callback onResult, onTaskFinished or onFinish and override
 * the one they use; a task ends through finish(), which reaches whichever that is.
 */
public interface TaskCallback {
    default void onResult(TaskResult result, boolean success, Object data) {
    }

    default void onTaskFinished(TaskResult result, boolean success, Object data) {
    }

    default void onFinish(TaskResult result, boolean success, Object data) {
    }

    /** Tells the callback (if any) that its task ended. */
    static void finish(TaskCallback callback, TaskResult result, boolean success, Object data) {
        if (callback != null) {
            callback.onResult(result, success, data);
            callback.onTaskFinished(result, success, data);
            callback.onFinish(result, success, data);
        }
    }
}
