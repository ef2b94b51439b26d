package aa;

public class ChapterFeeRequest {
}
