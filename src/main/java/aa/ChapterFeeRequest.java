package aa;

/** A request for the key of a chapter: the book, the chapter, and whether its fee must be checked first. */
public class ChapterFeeRequest {
    public final int bookId;
    public final int chapterId;
    public final boolean checkFee;

    public ChapterFeeRequest(int bookId, int chapterId, boolean checkFee) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.checkFee = checkFee;
    }
}
