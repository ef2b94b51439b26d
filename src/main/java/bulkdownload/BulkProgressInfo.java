package bulkdownload;

public class BulkProgressInfo {
}
