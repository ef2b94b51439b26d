package chapdownload;

public class ChapDownloadTask {
}
