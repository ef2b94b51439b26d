package bulkdownload;

public interface BulkProgressListener {
}
