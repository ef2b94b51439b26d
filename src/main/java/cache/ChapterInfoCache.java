package cache;

public class ChapterInfoCache {
}
