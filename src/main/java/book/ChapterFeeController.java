package book;

public class ChapterFeeController {
}
