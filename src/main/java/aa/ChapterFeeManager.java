package aa;

public class ChapterFeeManager {
}
