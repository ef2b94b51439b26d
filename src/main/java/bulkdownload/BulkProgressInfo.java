package bulkdownload;

/** A bulk chapter download's place: the chapter it is at, between its first and last chapter. */
public class BulkProgressInfo {
    public int bookId;
    public int currentChap;
    public int startChap;
    public int endChap;

    public BulkProgressInfo(int bookId, int currentChap, int startChap, int endChap) {
        this.bookId = bookId;
        this.currentChap = currentChap;
        this.startChap = startChap;
        this.endChap = endChap;
    }
}
