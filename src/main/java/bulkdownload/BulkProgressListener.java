package bulkdownload;

/** How far a bulk chapter download got; isCompleted once its last chapter is in. */
public interface BulkProgressListener {
    void onEventProgress(BulkProgressInfo downloadInfo, boolean isCompleted);
}
