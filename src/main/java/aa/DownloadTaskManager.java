package aa;

public class DownloadTaskManager {
}
