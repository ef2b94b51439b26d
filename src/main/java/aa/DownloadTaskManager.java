package aa;

import task.TaskCallback;

/** Runs download tasks, each telling its callback how it ended. */
public class DownloadTaskManager {
    private static DownloadTaskManager sInstance;

    public static synchronized DownloadTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadTaskManager();
        }
        return sInstance;
    }

    public void execute(EpubResDownloadTask task, TaskCallback callback) {
        task.run(callback);
    }
}
