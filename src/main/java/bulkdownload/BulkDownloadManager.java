package bulkdownload;

public class BulkDownloadManager {
}
