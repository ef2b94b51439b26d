package w9;

public class ChapDownloadManager {
}
