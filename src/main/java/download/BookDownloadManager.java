package download;

public class BookDownloadManager {
}
