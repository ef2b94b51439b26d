package download;

public class BookDownloadQueue {
}
