package cache;

public class ChapterFeeCache {
}
