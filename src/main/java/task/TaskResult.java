package task;

/** How a background task ended: its code (0 done) and a message for a failure. */
public class TaskResult {
    public int code;
    public String message;

    public TaskResult() {
    }

    public TaskResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
